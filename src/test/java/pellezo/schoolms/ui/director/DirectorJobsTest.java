/*
 * Robolectric tests that drive the director's screens end to end against an in-process replacement
 * of the school API, reached through AppHarness and SchoolServer. Before each test the server is
 * started, the shared response cache is emptied, the stored staff login is written and the home
 * screen is built. Each test clicks a view, takes the intent that click started from the
 * activity's shadow, builds that activity with the start helper, then polls the main looper with
 * AppHarness.idleUntil until the asynchronous answers have landed. Assertions then read both the
 * views and the rows that SchoolServer.store() holds, which tests also write to directly, as
 * moveBus does.
 */
package pellezo.schoolms.ui.director;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.model.MSComment;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesActivity;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.director.administrationActivity.addNewSurveyActivity;
import pellezo.schoolms.ui.director.administrationActivity.writeNewsActivity;
import pellezo.schoolms.ui.director.commentsActivity.CommentsActivity;
import pellezo.schoolms.ui.director.commentsActivity.CommentsDetailsActivity;
import pellezo.schoolms.ui.director.messagesActivity.AdminMessagesActivity;
import pellezo.schoolms.ui.director.searchActivity.SearchActivity;
import pellezo.schoolms.ui.director.searchActivity.StudentAbsenceHistoryActivity;
import pellezo.schoolms.ui.director.searchActivity.StudentSearchDetailsActivity;
import pellezo.schoolms.ui.director.searchActivity.TeacherSearchDetailsActivity;
import pellezo.schoolms.ui.director.trackingActivity.TrackingActivity;
import pellezo.schoolms.ui.parent.monthEvaluationActivity.MonthEvaluationActivity;
import pellezo.schoolms.ui.parent.notesActivity.NotesActivity;
import pellezo.schoolms.ui.parent.paymentActivity.PaymentActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.AdminGetAbsenseActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The director's jobs from the home screen the director reaches once registered
 * (StaffRegistrationActivity stores director 104 with admin "1"), following the screens' own
 * intents, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorJobsTest {

    /**
     * The Robolectric application, reused to write preferences, build intents and grant
     * permissions.
     */
    private Application app;
    /**
     * The director's home screen, built fresh before each test; every navigation test starts by
     * clicking one of its tiles.
     */
    private AdminAcceuilActivity home;

    /**
     * Runs before each test, so every test begins with a running server, an empty cache and a
     * resumed home screen.
     */
    @Before
    public void setUp() {
        // The harness server must be up before any activity is built, because the home screen asks
        // it for the profile as soon as it is created.
        AppHarness.startServer();
        // MSCacheManager is a process-wide singleton, so answers cached by an earlier test would
        // otherwise be served instead of this test's server data.
        MSCacheManager.getInstance().invalidateCache();
        // The preferences below must be committed before the activity is built, since the home
        // screen reads them while it is being created.
        app = RuntimeEnvironment.getApplication();
        // What StaffRegistrationActivity stores for the director.
        app.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenTeacher", false)
                .putString("loginCredentialTeacher", "104")
                .putString("firstnameTeacher", "Youssef")
                .putString("lastnameTeacher", "Alaoui")
                .putString("admin", "1")
                .putBoolean("driver", false)
                .commit();
        // The "teacherOrParent" extra carries the role "admin" into the home screen, which its
        // tiles then pass on or replace, as the first test checks.
        Intent start = new Intent(app, AdminAcceuilActivity.class).putExtra("teacherOrParent", "admin");
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent.
        home = Robolectric.buildActivity(AdminAcceuilActivity.class, start).setup().get();
    }

    // ---- director home ----

    @Test
    public void homeLoadsTheDirectorsProfileAndEachTileOpensItsScreenWithTheRole() {
        // The tile that opens HomeTeacherActivity puts the loaded profile into its intent, so
        // clicking before the private "prof" field is set would send no profile.
        AppHarness.idleUntil(() -> ReflectionHelpers.getField(home, "prof") != null);

        // Maps each opened activity's class name to its "teacherOrParent" extra; String.valueOf
        // turns a missing extra into the text "null" rather than failing.
        Map<String, String> roles = new HashMap<>();
        // The tiles are taken as every sibling of the my-space button inside its parent, so each
        // child of that parent must start an activity, or next is null and the test fails on
        // getComponent.
        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.my_space_btn).getParent();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            tiles.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            roles.put(next.getComponent().getClassName(), String.valueOf(next.getStringExtra("teacherOrParent")));
            if (next.getComponent().getClassName().equals(HomeTeacherActivity.class.getName())) {
                MSTeacherWithModulesAndClasses prof = (MSTeacherWithModulesAndClasses) next.getSerializableExtra("TEACHER");
                assertEquals("Youssef", prof.getFirst_name());
                assertTrue(next.getBooleanExtra("adminAsSupervisor", false));
            }
            if (next.getComponent().getClassName().equals(AdminMessagesActivity.class.getName()))
                assertEquals("104", next.getStringExtra("loginCredential"));
        }
        // Keys are class names, so ten means ten different screens; two tiles opening the same
        // class would count once.
        assertEquals(10, roles.size());
        // The teacher home is the only target checked for the role "supervisor", so the director
        // enters it as a supervisor rather than as an admin.
        assertEquals("supervisor", roles.get(HomeTeacherActivity.class.getName()));
        // These five screens must receive the home screen's own "admin" role; the class's simple
        // name is the assertion message, which shows which tile failed.
        for (Class<?> c : new Class<?>[]{AdministrationActivity.class, NotificationsActivity.class,
                StoreActivity.class, BeeforumActivity.class, SearchActivity.class})
            assertEquals(c.getSimpleName(), "admin", roles.get(c.getName()));
        // For these four only the arrival is checked; their role extra is recorded but not
        // compared.
        for (Class<?> c : new Class<?>[]{AdminMessagesActivity.class, ActivitiesActivity.class,
                AdminGetAbsenseActivity.class, TrackingActivity.class})
            assertTrue(c.getSimpleName(), roles.containsKey(c.getName()));
    }

    // ---- news and surveys ----

    @Test
    public void writtenNewsWithAPhotoIsUploadedSentAfterConfirmationAndListed() throws Exception {
        // The direction tile opens the administration list, which by default shows news.
        AdministrationActivity admin = start(click(home, R.id.direction_btn), AdministrationActivity.class);
        admin.findViewById(R.id.addNewBtn).performClick();
        // Taken as an IntentForResult and kept, because that same intent is used later to route
        // the writer's result back to the list.
        ShadowActivity.IntentForResult write = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals("104", write.intent.getStringExtra("loginCredential"));
        // The writer is built from the list's own intent, so it receives the login credential
        // checked just above.
        writeNewsActivity news = start(write.intent, writeNewsActivity.class);

        // A photo from the gallery.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real PNG file in the app's cache directory gives the screen actual image bytes to
        // upload.
        File photo = new File(app.getCacheDir(), "fair.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 ARGB bitmap compressed at quality 100; the size and content only need to
            // make a valid image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Turns the file into the Uri that goes back as the gallery picker's result data.
        Uri image = AppHarness.galleryImage(photo);
        news.findViewById(R.id.img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(news).getNextStartedActivityForResult();
        // Answers the picker request with RESULT_OK and the image Uri, as a gallery app would.
        shadowOf(news).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(image));
        // The clear button appearing is the screen's sign that it has accepted the picked image.
        assertEquals(View.VISIBLE, news.findViewById(R.id.clearBtn).getVisibility());

        ((EditText) news.findViewById(R.id.titleEditText)).setText("Sports day");
        // Ticks teachers as the audience while the content is still empty, so the refusal below
        // comes from the missing content.
        news.findViewById(R.id.profsCheckbox).performClick();
        news.findViewById(R.id.sendBtn).performClick(); // refused: no content yet
        // Each dialog's message is read from its dialog_msg view and compared with the screen's
        // own string resource.
        assertEquals(news.getString(R.string.administrationText30), dialogText((AlertDialog) AppHarness.latestDialog()));
        // A second click unticks teachers again, which is why the saved row ends with for_prof
        // "0".
        news.findViewById(R.id.profsCheckbox).performClick();
        ((EditText) news.findViewById(R.id.contentEditText)).setText("Sports day is on Friday.");
        // With parents as the only audience the send passes validation and asks for confirmation.
        news.findViewById(R.id.parentsCheckbox).performClick();
        news.findViewById(R.id.sendBtn).performClick();
        AlertDialog confirm = (AlertDialog) AppHarness.latestDialog();
        // administrationText33 is the confirmation question; nothing has been sent until its ok
        // button is pressed.
        assertEquals(news.getString(R.string.administrationText33), dialogText(confirm));
        confirm.findViewById(R.id.okBtn).performClick();
        // Sending is asynchronous; the writer finishing itself is what the assertions below wait
        // on before reading the server store.
        AppHarness.idleUntil(news::isFinishing);

        // The server's first news row with this title; null would mean the post never arrived.
        JsonObject sent = SchoolServer.store().first("news", "title", "Sports day");
        assertNotNull(sent);
        // Audience flags arrive as "1" and "0" strings, matching the parents-only choice made
        // above.
        assertEquals("1", sent.get("for_parent").getAsString());
        assertEquals("0", sent.get("for_prof").getAsString());
        // The first entry of src_photos names the file the upload produced; store().file finding
        // it proves the image bytes reached the server.
        String uploaded = sent.getAsJsonArray("src_photos").get(0).getAsString();
        assertNotNull(SchoolServer.store().file(uploaded));

        // Hands the writer's result code and data back to the list as the answer to its request,
        // which makes the list load again.
        shadowOf(admin).receiveResult(write.intent, shadowOf(news).getResultCode(), shadowOf(news).getResultIntent());
        // The new title appears only after the list's reload answer has been processed on the main
        // looper.
        AppHarness.idleUntil(() -> titles(admin).contains("Sports day"));
        assertTrue(titles(admin).contains("Sports day"));
    }

    /**
     * Fills title and content but ticks no audience, so the screen must refuse before any request.
     */
    @Test
    public void newsWithoutAudienceGetsTheScreensDialogAndSendsNothing() {
        // Built directly with the credential the list would pass, skipping the list screen.
        Intent write = new Intent(app, writeNewsActivity.class).putExtra("loginCredential", "104");
        writeNewsActivity news = Robolectric.buildActivity(writeNewsActivity.class, write).setup().get();
        // The news row count before the attempt, compared afterwards to prove nothing was
        // inserted.
        int before = SchoolServer.store().table("news").size();
        ((EditText) news.findViewById(R.id.titleEditText)).setText("Closed on Monday");
        ((EditText) news.findViewById(R.id.contentEditText)).setText("The school is closed on Monday.");
        news.findViewById(R.id.sendBtn).performClick();
        assertEquals(news.getString(R.string.administrationText24), dialogText((AlertDialog) AppHarness.latestDialog()));
        // Runs the looper for 300 ms so that a request, had one been started, would have time to
        // reach the store.
        AppHarness.idleFor(300);
        assertEquals(before, SchoolServer.store().table("news").size());
        // The writer stays open after the refusal, so the director can still fix the form.
        assertFalse(news.isFinishing());
    }

    /**
     * Adds a survey with two items, first tries both audiences and cancels, then sends to teachers
     * only.
     */
    @Test
    public void surveyWithItsItemsIsSentAndTheSurveyListShowsIt() {
        AdministrationActivity admin = start(click(home, R.id.direction_btn), AdministrationActivity.class);
        ((TabLayout) admin.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // With tab 1 selected the same add button opens the survey form instead of the news
        // writer.
        admin.findViewById(R.id.addNewBtn).performClick();
        ShadowActivity.IntentForResult add = shadowOf(admin).getNextStartedActivityForResult();
        addNewSurveyActivity survey = start(add.intent, addNewSurveyActivity.class);

        ((EditText) survey.findViewById(R.id.descriptionEditText)).setText("Which sport next term?");
        survey.findViewById(R.id.profsCheckbox).performClick();
        // Two clicks add two empty answer rows.
        survey.findViewById(R.id.addResponseBtn).performClick();
        survey.findViewById(R.id.addResponseBtn).performClick();
        // Idling lets the ListView lay out the new rows, so getChildAt below finds them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView answers = (ListView) survey.findViewById(R.id.listView);
        ((EditText) answers.getChildAt(0).findViewById(R.id.responseText)).setText("Football");
        ((EditText) answers.getChildAt(1).findViewById(R.id.responseText)).setText("Swimming");
        // Tapping the date text shows the calendar view used to choose the survey's end date.
        survey.findViewById(R.id.dateTxt).performClick();
        CalendarView calendar = (CalendarView) survey.findViewById(R.id.calendarView);
        Calendar inAWeek = Calendar.getInstance();
        inAWeek.add(Calendar.DAY_OF_MONTH, 7);
        // A day one week ahead, so the chosen date lies in the future.
        AppHarness.pickDay(calendar, inAWeek);

        survey.findViewById(R.id.parentsCheckbox).performClick();
        // Both audiences are ticked on this attempt; its dialog is cancelled, so nothing is sent
        // by it.
        survey.findViewById(R.id.sendBtn).performClick();
        ((AlertDialog) AppHarness.latestDialog()).findViewById(R.id.cancelBtn).performClick();
        // After this second click only teachers remain ticked, giving for_prof "1" and for_parent
        // "0" in the saved row.
        survey.findViewById(R.id.parentsCheckbox).performClick(); // parents unticked again
        survey.findViewById(R.id.sendBtn).performClick();
        ((AlertDialog) AppHarness.latestDialog()).findViewById(R.id.okBtn).performClick();
        // administrationText26 is the success message shown once the server has answered.
        String saved = survey.getString(R.string.administrationText26);
        // Until the answer arrives the latest dialog is still the earlier confirmation, so the
        // poll waits for the message to change.
        AppHarness.idleUntil(() -> saved.equals(dialogText((AlertDialog) AppHarness.latestDialog())));
        AlertDialog success = (AlertDialog) AppHarness.latestDialog();
        assertEquals(saved, dialogText(success));
        success.findViewById(R.id.okBtn).performClick();
        // Pressing ok on the success dialog closes the form.
        assertTrue(survey.isFinishing());

        JsonObject sent = SchoolServer.store().first("surveys", "content", "Which sport next term?");
        assertEquals("104", sent.get("id_creator").getAsString());
        assertEquals("1", sent.get("for_prof").getAsString());
        assertEquals("0", sent.get("for_parent").getAsString());
        List<String> items = new ArrayList<>();
        // Items are linked to their survey through id_survey, the id the server gave the survey
        // row.
        for (JsonObject item : SchoolServer.store().where("survey_items", "id_survey", sent.get("id").getAsString()))
            items.add(item.get("item").getAsString());
        // The list is compared in order, so the items must come back in the order their rows were
        // filled.
        assertEquals(List.of("Football", "Swimming"), items);

        // Returns the form's result to the administration screen so the survey list reloads.
        shadowOf(admin).receiveResult(add.intent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        AppHarness.idleUntil(() -> surveyContents(admin).contains("Which sport next term?"));
        assertTrue(surveyContents(admin).contains("Which sport next term?"));
        // The reload keeps the survey tab selected instead of falling back to news.
        assertEquals(1, ((TabLayout) admin.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    /**
     * Checks that answer rows keep their own text when a row is removed and another is added.
     */
    @Test
    public void surveyAnswersKeepTheirTextWhenOneIsDeletedAndAnotherAdded() {
        AdministrationActivity admin = start(click(home, R.id.direction_btn), AdministrationActivity.class);
        ((TabLayout) admin.findViewById(R.id.tab_layout)).getTabAt(1).select();
        admin.findViewById(R.id.addNewBtn).performClick();
        addNewSurveyActivity survey = start(shadowOf(admin).getNextStartedActivityForResult().intent, addNewSurveyActivity.class);
        // The answer list is a swipe-menu list from the baoyz library, whose rows can open a menu
        // with a delete button.
        com.baoyz.swipemenulistview.SwipeMenuListView answers = (com.baoyz.swipemenulistview.SwipeMenuListView) survey.findViewById(R.id.listView);
        // Each round adds a row, idles so the row is laid out, then writes into the last visible
        // row.
        for (String answer : new String[]{"Football", "Swimming", "Tennis"}) {
            survey.findViewById(R.id.addResponseBtn).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((EditText) answers.getChildAt(answers.getChildCount() - 1).findViewById(R.id.responseText)).setText(answer);
        }

        // The first answer's delete button, then a new row (numbered like the last one).
        answers.openMenu(0);
        ((ViewGroup) ((ViewGroup) answers.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // The row added after the delete must start empty and must not take text from a removed
        // row.
        survey.findViewById(R.id.addResponseBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < answers.getChildCount(); i++)
            shown.add(((EditText) answers.getChildAt(i).findViewById(R.id.responseText)).getText().toString());
        // Worked case: Football, Swimming, Tennis with the first deleted and one row added gives
        // Swimming, Tennis and an empty third row.
        assertEquals(List.of("Swimming", "Tennis", ""), shown);
    }

    // ---- messages ----

    @Test
    public void messagesListTeachersAndParentsConversationsAndOneOpensTheChat() {
        // The messages tile opens the director's conversation screen, which holds a teachers page
        // and a parents page.
        AdminMessagesActivity msgs = start(click(home, R.id.msgs_btn), AdminMessagesActivity.class);
        // Each page's adapter exists only once its fragment has a view and its list has been
        // filled, so both are polled together.
        AppHarness.idleUntil(() -> conversations(msgs, 0) != null && conversations(msgs, 1) != null);
        ListAdapter teachers = conversations(msgs, 0);
        ListAdapter parents = conversations(msgs, 1);
        assertEquals(1, teachers.getCount());
        assertEquals("101", ((MSNew) teachers.getItem(0)).getId_teacher());
        assertEquals(1, parents.getCount());
        assertEquals("201", ((MSNew) parents.getItem(0)).getId_student());

        // getView with no recycled view and a new ListView parent inflates the row on its own, so
        // its inner views can be read and clicked directly.
        View row = teachers.getView(0, null, new ListView(msgs));
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().startsWith("Amina"));
        // The click is made on the row's newsRow view, whose listener starts the chat.
        row.findViewById(R.id.newsRow).performClick();
        Intent chat = shadowOf(msgs).getNextStartedActivity();
        assertEquals(TeachersChatActivity.class.getName(), chat.getComponent().getClassName());
        // The isAdminTeacherMsg flag marks the chat as opened by the director rather than by a
        // teacher.
        assertTrue(chat.getBooleanExtra("isAdminTeacherMsg", false));
        assertEquals("101", ((MSTeacher) chat.getSerializableExtra("TEACHER")).getId_prof());
        // The chat is built from the exact intent the row produced.
        TeachersChatActivity open = Robolectric.buildActivity(TeachersChatActivity.class, chat).setup().get();
        ListView thread = (ListView) open.findViewById(R.id.messagesContainer);
        AppHarness.idleUntil(() -> thread.getAdapter() != null);
        // The thread holds the server's two messages of this conversation.
        assertEquals(2, thread.getAdapter().getCount());
    }

    // ---- search, comments ----

    @Test
    public void searchFindsAStudentWhoseDetailsShowParentsBrothersAndOpenHisScreens() {
        // The search tile opens the director's search, which has one result list for students and
        // one for teachers.
        SearchActivity search = start(click(home, R.id.searchBtn), SearchActivity.class);
        // The search helper types the name, presses search and waits for the chosen list's
        // adapter.
        ListView students = search(search, "Lina", R.id.students_list);
        assertEquals(1, students.getAdapter().getCount());
        // When only students match, the teachers' list is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.profs_list).getVisibility());

        // A result row inflated on its own; its click opens the student's details.
        students.getAdapter().getView(0, null, students).performClick();
        StudentSearchDetailsActivity details = start(shadowOf(search).getNextStartedActivity(), StudentSearchDetailsActivity.class);
        ListView brothers = (ListView) details.findViewById(R.id.brothers_list);
        AppHarness.idleUntil(() -> brothers.getAdapter() != null);
        assertEquals("Room 4", ((TextView) details.findViewById(R.id.classroomTxt)).getText().toString());
        ListView parents = (ListView) details.findViewById(R.id.parents_list);
        View parent = parents.getAdapter().getView(0, null, parents);
        assertEquals("Nadia Amrani", ((TextView) parent.findViewById(R.id.parent_name)).getText().toString());
        assertEquals(1, brothers.getAdapter().getCount());
        View brother = brothers.getAdapter().getView(0, null, brothers);
        assertTrue(((TextView) brother.findViewById(R.id.brother_name)).getText().toString().contains("Adam"));

        // The student's screens: evaluations, notes, reports, payments, comments, absences.
        ListView screens = (ListView) details.findViewById(R.id.btns_list);
        // Positions 0 to 3 of the details' button list open these four screens in this order.
        Class<?>[] opened = {MonthEvaluationActivity.class, NotesActivity.class, ListOfReportsActivity.class, PaymentActivity.class};
        // Every one of these screens must receive the same student and the fromAdmin flag.
        for (int i = 0; i < opened.length; i++) {
            shadowOf(screens).performItemClick(i);
            Intent screen = shadowOf(details).getNextStartedActivity();
            assertEquals(opened[i].getName(), screen.getComponent().getClassName());
            assertEquals("201", ((MSStudent) screen.getSerializableExtra("STUDENT")).getId_student());
            assertTrue(screen.getBooleanExtra("fromAdmin", false));
        }

        // Position 5 opens the absence history; position 4, comments, is clicked after it.
        shadowOf(screens).performItemClick(5);
        StudentAbsenceHistoryActivity absences = start(shadowOf(details).getNextStartedActivity(), StudentAbsenceHistoryActivity.class);
        ListView dates = (ListView) absences.findViewById(R.id.absence_list);
        AppHarness.idleUntil(() -> dates.getAdapter() != null);
        assertEquals(1, dates.getAdapter().getCount());
        Calendar fiveDaysAgo = Calendar.getInstance();
        fiveDaysAgo.add(Calendar.DAY_OF_MONTH, -5);
        // Absences are listed as dates in the default locale's "EEE, d MMM yyyy" form, so the
        // expected text is built with the same pattern from today minus five days.
        assertEquals(new java.text.SimpleDateFormat("EEE, d MMM yyyy").format(fiveDaysAgo.getTime()), dates.getAdapter().getItem(0));

        // Comments: the list, then one with its photo.
        shadowOf(screens).performItemClick(4);
        // Comments open from position 4 with the same student's intent.
        CommentsActivity comments = start(shadowOf(details).getNextStartedActivity(), CommentsActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.comments_listview);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Helped a classmate with reading.", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachment).getVisibility());
        // Clicking the row's activitiesRow view starts the comment details with the whole comment
        // object.
        row.findViewById(R.id.activitiesRow).performClick();
        Intent open = shadowOf(comments).getNextStartedActivity();
        // The comment carries its photo's file name, which the details screen loads from the
        // server.
        assertEquals("placeholder.png", ((MSComment) open.getSerializableExtra("comment")).getPhoto());
        CommentsDetailsActivity comment = start(open, CommentsDetailsActivity.class);
        assertEquals("Helped a classmate with reading.", ((TextView) comment.findViewById(R.id.titleTxt)).getText().toString());
        ImageView photo = (ImageView) comment.findViewById(R.id.newsImg);
        // Picasso batches its answers on its dispatcher's clock, which moves with the main one.
        AppHarness.idleUntil(() -> {
            // Each poll advances the main looper's clock by 100 ms, which also moves the image
            // loader's dispatcher on.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // A drawable created from a resource reports that resource id; -1 means it was decoded
            // from downloaded data.
            return shadowOf(photo.getDrawable()).getCreatedFromResId() == -1;
        });
        // The message text is the assertion message, shown only if the check fails.
        assertEquals("a bitmap from the server, not a placeholder", -1, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /**
     * Searches a teacher and checks the details' modules, then the call, message and share actions
     * in turn.
     */
    @Test
    public void searchFindsATeacherWhoseDetailsShowModulesAndCallMessageShareOpenTheirIntents() {
        SearchActivity search = start(click(home, R.id.searchBtn), SearchActivity.class);
        ListView profs = search(search, "Karim", R.id.profs_list);
        assertEquals(1, profs.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.students_list).getVisibility());

        profs.getAdapter().getView(0, null, profs).performClick();
        TeacherSearchDetailsActivity details = start(shadowOf(search).getNextStartedActivity(), TeacherSearchDetailsActivity.class);
        ListView modules = (ListView) details.findViewById(R.id.modules_list);
        AppHarness.idleUntil(() -> modules.getAdapter() != null);
        assertEquals("+212600000102", ((TextView) details.findViewById(R.id.telephoneTxt)).getText().toString());
        assertEquals(2, modules.getAdapter().getCount());
        View french = modules.getAdapter().getView(0, null, modules);
        assertEquals("French", ((TextView) french.findViewById(R.id.module)).getText().toString());
        assertEquals("Room 4", ((TextView) french.findViewById(R.id.classes)).getText().toString());

        // Tapping the phone number first asks for confirmation; only its ok button dials.
        details.findViewById(R.id.telephoneTxt).performClick();
        ((AlertDialog) AppHarness.latestDialog()).findViewById(R.id.okBtn).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri's part after its scheme is the bare number.
        assertEquals("+212600000102", dial.getData().getSchemeSpecificPart());

        // The message action is called directly, with no view passed.
        details.sendMsg(null);
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(TeachersChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", ((MSTeacher) chat.getSerializableExtra("TEACHER")).getId_prof());

        // The share button opens a popup menu; its listener is then invoked directly with the
        // email item.
        details.findViewById(R.id.shareBtn).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.email));
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text lists the phone and then each module with its classes, a tab before the module
        // and a tab and dash before each class.
        assertTrue(text, text.contains("Phone: +212600000102") && text.contains("\tScience:\n\t-Room 7"));
    }

    /**
     * Collects both details intents while online, then opens them offline and checks that call and
     * share do nothing.
     */
    @Test
    public void searchDetailsOpenedWithoutAConnectionIgnoreCallAndShare() {
        SearchActivity search = start(click(home, R.id.searchBtn), SearchActivity.class);
        ListView profs = search(search, "Karim", R.id.profs_list);
        profs.getAdapter().getView(0, null, profs).performClick();
        // Only the intent is kept; the teacher's details are built later, after the connection is
        // gone.
        Intent teacherDetails = shadowOf(search).getNextStartedActivity();
        // A second search screen from the home tile supplies the student's details intent.
        SearchActivity again = start(click(home, R.id.searchBtn), SearchActivity.class);
        ListView students = search(again, "Lina", R.id.students_list);
        students.getAdapter().getView(0, null, students).performClick();
        Intent studentDetails = shadowOf(again).getNextStartedActivity();

        // Everything after this point runs without a connection.
        AppHarness.offline();
        TeacherSearchDetailsActivity teacher = start(teacherDetails, TeacherSearchDetailsActivity.class);
        teacher.findViewById(R.id.telephoneTxt).performClick();
        teacher.findViewById(R.id.shareBtn).performClick();
        StudentSearchDetailsActivity student = start(studentDetails, StudentSearchDetailsActivity.class);
        student.findViewById(R.id.shareBtn).performClick();
        // No popup has been shown by either share button.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        // The phone tap started no activity on the teacher's screen.
        assertNull(shadowOf(teacher).getNextStartedActivity());
    }

    // ---- all buses ----

    @Test
    public void everyBusIsAMarkerAtItsLastPositionAndRefreshMovesTheMarkers() {
        // The tracking tile opens a map with a list of buses.
        TrackingActivity tracking = start(click(home, R.id.trackingBtn), TrackingActivity.class);
        // A one-slot array lets the callback lambda hand out the map; map[0] is set only once the
        // callback has run during idling.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ListView buses = (ListView) tracking.findViewById(R.id.buses_list);
        AppHarness.idleUntil(() -> buses.getAdapter() != null);
        assertEquals(2, buses.getAdapter().getCount());
        // The newest stored position of each bus, sorted so the comparison with the markers
        // ignores their order.
        List<Double> last = new ArrayList<>(List.of(lastLatitude("1"), lastLatitude("2")));
        last.sort(null);
        // One marker per bus, each at its bus's newest latitude.
        assertEquals(last, latitudes(map[0].getMarkers()));

        // Newer fixes are inserted straight into the server store, as a bus reporting its position
        // would.
        moveBus("1", "33.6001", "-7.6101");
        moveBus("2", "33.6002", "-7.6102");
        // Refresh asks the server again for the latest positions.
        tracking.findViewById(R.id.refreshBtn).performClick();
        // Waits for 33.6002, the second bus's new latitude, to appear among the markers.
        AppHarness.idleUntil(() -> latitudes(map[0].getMarkers()).contains(33.6002));
        // Both markers have moved; the list is sorted, so 33.6001 comes first.
        assertEquals(List.of(33.6001, 33.6002), latitudes(map[0].getMarkers()));
    }

    // ---- helpers ----

    private Intent click(Activity from, int viewId) {
        // Clicks the view and returns the intent it started, or null when the click started
        // nothing.
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected activity before building it, so a wrong
     * navigation fails here with both class names shown.
     */
    private <T extends Activity> T start(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The app's dialogs show their message in a dialog_msg view of their own layout.
     */
    private static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }

    /**
     * Types the name, presses the screen's search button and waits until the given result list has
     * an adapter.
     */
    private static ListView search(SearchActivity search, String name, int listId) {
        ((EditText) search.findViewById(R.id.searchBar)).setText(name);
        search.findViewById(R.id.searchBtn).performClick();
        ListView list = (ListView) search.findViewById(listId);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * News titles shown by the administration list, or an empty list when the list or its adapter
     * does not exist yet, so it is safe to poll.
     */
    private static List<String> titles(AdministrationActivity admin) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) admin.findViewById(R.id.news_listview);
        // Both checks allow calls while the screen is still loading.
        if (list != null && list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((MSNew) list.getAdapter().getItem(i)).getTitle());
        return out;
    }

    /**
     * Survey texts shown in the survey list, empty until the list and its adapter exist.
     */
    private static List<String> surveyContents(AdministrationActivity admin) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) admin.findViewById(R.id.sondage_listView);
        // Only items that are MSSurvey are read; any other item in the adapter is skipped.
        if (list != null && list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof MSSurvey) out.add(((MSSurvey) list.getAdapter().getItem(i)).getContent());
        return out;
    }

    /** The list adapter of the messages tab at this position, once its answer has come. */
    private static ListAdapter conversations(AdminMessagesActivity msgs, int tab) {
        // Tab 0 is the teachers' page and any other number the parents' page.
        Class<?> page = tab == 0 ? pellezo.schoolms.ui.director.messagesActivity.teachersMsgsFragment.class
                : pellezo.schoolms.ui.director.messagesActivity.parentsMsgsFragment.class;
        for (Fragment f : msgs.getSupportFragmentManager().getFragments()) {
            // A fragment is only used once its view exists; before that the loop moves on and the
            // method returns null.
            if (page.isInstance(f) && f.getView() != null) {
                ListView list = (ListView) f.getView().findViewById(R.id.news_listview);
                return list.getAdapter();
            }
        }
        // Null tells the caller that the page is not ready yet.
        return null;
    }

    /**
     * Inserts a new fix for a bus, stamped with the current time, so it is that bus's latest
     * position.
     */
    private static void moveBus(String busId, String lat, String lng) {
        JsonObject fix = new JsonObject();
        fix.addProperty("bus_id", busId);
        fix.addProperty("latitude", lat);
        fix.addProperty("longitude", lng);
        // The date uses the "yyyy-MM-dd HH:mm:ss" form with the current local time.
        fix.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // Inserts while holding the store's monitor, the same lock lastLatitude takes while
        // reading.
        synchronized (SchoolServer.store()) {
            SchoolServer.store().insert("positions", fix);
        }
    }

    /**
     * The latitude of the bus's last stored fix; where() must list the rows oldest first for this
     * to be the newest.
     */
    private static double lastLatitude(String busId) {
        synchronized (SchoolServer.store()) {
            List<JsonObject> fixes = SchoolServer.store().where("positions", "bus_id", busId);
            // A bus with no fixes makes fixes empty, and get(-1) then throws.
            return fixes.get(fixes.size() - 1).get("latitude").getAsDouble();
        }
    }

    /**
     * Marker latitudes in ascending order, so lists can be compared whatever order the map holds
     * its markers in.
     */
    private static List<Double> latitudes(List<Marker> markers) {
        List<Double> out = new ArrayList<>();
        for (Marker m : markers) out.add(m.getPosition().latitude);
        out.sort(null);
        return out;
    }
}
