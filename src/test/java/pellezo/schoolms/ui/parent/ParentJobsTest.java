/*
 * Robolectric tests that drive the parent-side screens from the parent home, checking both the
 * views and the rows of the SchoolServer store behind them. Before each test, registeredParent()
 * starts the server and writes the parent's preferences. Each test then reaches its screen through
 * the ParentScreens helpers. These helpers click the real buttons and follow the intents those
 * clicks start, so every step runs the same code path a user's taps would. Many tests edit store
 * rows in place to change what the server answers. They undo those edits in finally blocks so the
 * seeded rows are unchanged for the next test.
 */
package pellezo.schoolms.ui.parent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.ui.parent.agendaActivity.AgendaActivity;
import pellezo.schoolms.ui.parent.contactActivity.ContactsActivity;
import pellezo.schoolms.ui.parent.dialyEvaluationActivity.DailyEvaluationActivity;
import pellezo.schoolms.ui.parent.homeStudentActivity.HomeStudentActivity;
import pellezo.schoolms.ui.parent.monthEvaluationActivity.MonthEvaluationActivity;
import pellezo.schoolms.ui.parent.notesActivity.NotesActivity;
import pellezo.schoolms.ui.parent.paymentActivity.PaymentActivity;
import pellezo.schoolms.ui.parent.profileActivity.ParentProfileActivity;
import pellezo.schoolms.ui.parent.programActivity.ParentProgramActivity;
import pellezo.schoolms.ui.parent.programActivity.ParentProgramDetailsActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;
import pellezo.schoolms.ui.parent.studentDocsActivity.StudentDocsActivity;
import pellezo.schoolms.ui.parent.studentsActivity.StudentProfileActivity;
import pellezo.schoolms.ui.parent.studentsActivity.StudentsActivity;
import schoolserver.SchoolServer;
import schoolserver.Store;

import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pellezo.schoolms.ui.parent.ParentScreens.*;

/**
 * Parent jobs from the parent home, as parent 1 (Nadia: Lina 201 in class 1, Adam 202
 * in class 2) is registered, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentJobsTest {

    /**
     * Rows come back from this store as live JsonObjects. Editing one with addProperty changes
     * what later requests see, which the locked-child test relies on.
     */
    private final Store store = SchoolServer.store();

    @Before
    public void setUp() {
        // Runs before every test, so each test gets a started server, an emptied cache and parent
        // 1's preferences, whatever an earlier test left.
        registeredParent();
    }

    /**
     * Each of the six home buttons must start its section. The students list must show two
     * children. Each of the nine grid entries of the first child's menu must start its screen and
     * carry that child as the STUDENT extra.
     */
    @Test
    public void homeOpensEachSectionAndTheStudentMenuEachEntry() {
        ParentAccueilActivity home = home();
        // buttons and sections are paired by index, so both arrays must keep the same order.
        int[] buttons = {R.id.my_space_btn, R.id.direction_btn, R.id.store_btn, R.id.beeforum_btn, R.id.notif_btn, R.id.profileBtn};
        Class<?>[] sections = {StudentsActivity.class, AdministrationActivity.class, StoreActivity.class,
                BeeforumActivity.class, NotificationsActivity.class, ParentProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop turn sees only the one its
            // own click started. The activity is not actually launched, so home stays current for
            // the next click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(sections[i].getName(), next.getComponent().getClassName());
        }

        StudentsActivity students = students();
        ListView list = find(students, R.id.students_list);
        // Two rows, one per child of parent 1 in the seeded data.
        assertEquals(2, count(list));
        assertEquals("Lina Amrani", text(row(students, R.id.students_list, 0), R.id.student_name));
        assertEquals("Adam Amrani", text(row(students, R.id.students_list, 1), R.id.student_name));

        // studentHome builds a fresh home and students screen, separate from the home used above.
        HomeStudentActivity menu = studentHome(0);
        assertTrue(text(menu, R.id.studentName).startsWith("Lina Amrani"));
        GridView grid = find(menu, R.id.grid_home_student);
        Class<?>[] entries = {AgendaActivity.class, ParentProgramActivity.class, NotesActivity.class, PaymentActivity.class,
                ContactsActivity.class, MonthEvaluationActivity.class, ListOfReportsActivity.class,
                StudentDocsActivity.class, DailyEvaluationActivity.class};
        // Grid position i matches the index constants in ParentScreens: 0 is AGENDA and 8 is
        // DAILY.
        for (int i = 0; i < entries.length; i++) {
            // performItemClick needs no real view here; the position and id are both i.
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(entries[i].getName(), next.getComponent().getClassName());
            // Every entry must pass the first child, id 201, not just the agenda.
            assertEquals("201", ((pellezo.schoolms.model.MSStudent) next.getSerializableExtra("STUDENT")).getId_student());
        }
    }

    /**
     * A login credential with no parent row makes the home show an error dialog containing 404.
     * Section buttons then retry the request instead of opening. Once the row exists, one click
     * lets the retry succeed, and the next click opens the students section.
     */
    @Test
    public void refusedParentRequestIsToldAndSectionsRetryUntilItIsAnswered() {
        // This overrides the "1" that setUp wrote, so the home asks the server for parent 77,
        // which has no row yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", android.content.Context.MODE_PRIVATE)
                .edit().putString("loginCredential", "77").commit();
        ParentAccueilActivity home = home();
        // The parent request finishes asynchronously, so the test waits for the dialog before
        // reading it.
        AppHarness.idleUntil(() -> AppHarness.latestDialog() != null);
        assertTrue(dialogMessage().contains("404"));

        home.findViewById(R.id.my_space_btn).performClick();
        // A null next intent means the click started nothing.
        assertEquals("a retry, not the section", null, shadowOf(home).getNextStartedActivity());

        // deepCopy keeps parent 1's own row untouched. Setting id on the original object would
        // turn parent 1 into parent 77.
        JsonObject parent = store.get("parents", "1").deepCopy();
        parent.addProperty("id", "77");
        store.table("parents").add(parent);
        try {
            home.findViewById(R.id.my_space_btn).performClick();
            // This click sends the retry. The activity's private errorOccured flag, read by
            // reflection, turns false once the answer is in.
            AppHarness.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(home, "errorOccured"));
            // A second click is needed: the first one only retried.
            home.findViewById(R.id.my_space_btn).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull("the section opens once the parent is answered", next);
            assertEquals(StudentsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Removing parent 77 keeps it out of any later test's lookups.
            store.delete("parents", "77");
        }
    }

    /**
     * Setting the second child's activated field to "0" must show the lock icon on both the
     * students list and the parent profile's children list. In both places, tapping the child and
     * confirming the dialog must start BeeforumNewThreadActivity with the activation flag set.
     */
    @Test
    public void lockedChildOffersActivationOnStudentsAndProfile() {
        JsonObject adam = store.get("students", "202");
        // The change is made on the stored object before students() runs, so the list request
        // already sees it.
        adam.addProperty("activated", "0");
        try {
            StudentsActivity students = students();
            View adamRow = row(students, R.id.students_list, 1);
            assertEquals(View.VISIBLE, adamRow.findViewById(R.id.locked).getVisibility());
            // The click goes to the studentItem view inside the row, which is where the row's
            // handler sits.
            adamRow.findViewById(R.id.studentItem).performClick();
            AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
            Intent activation = shadowOf(students).getNextStartedActivity();
            assertEquals(BeeforumNewThreadActivity.class.getName(), activation.getComponent().getClassName());
            assertTrue(activation.getBooleanExtra("activation", false));

            ParentAccueilActivity home = home();
            home.findViewById(R.id.profileBtn).performClick();
            ParentProfileActivity profile = follow(home, ParentProfileActivity.class);
            ListView children = find(profile, R.id.children_list);
            // The profile fills its children list asynchronously. row() would find no children
            // before the adapter is set.
            AppHarness.idleUntil(() -> children.getAdapter() != null);
            View child = row(profile, R.id.children_list, 1);
            assertEquals(View.VISIBLE, child.findViewById(R.id.locked).getVisibility());
            child.findViewById(R.id.profile_adapter_layout).performClick();
            AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
            activation = shadowOf(profile).getNextStartedActivity();
            assertEquals(BeeforumNewThreadActivity.class.getName(), activation.getComponent().getClassName());
            assertTrue(activation.getBooleanExtra("activation", false));
        } finally {
            // Puts the flag back to "1" even if an assertion fails.
            adam.addProperty("activated", "1");
        }
    }

    /**
     * A 300 px red PNG is written to the cache and offered as a gallery pick. The test then checks
     * two things: the file's path is stored under picturePath_0, and the first row's image shows a
     * 200 by 200 bitmap.
     */
    @Test
    public void pickedPhotoIsKeptAndShownRound() throws Exception {
        // Granting both storage permissions lets the screen's permission checks pass without a
        // prompt the test cannot answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lina.png");
        // The source is larger than 200 px, so the 200 px assertions below prove the screen
        // rescales or crops the image rather than showing it as picked.
        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri fromGallery = AppHarness.galleryImage(picked);

        StudentsActivity students = students();
        row(students, R.id.students_list, 0).findViewById(R.id.student_image).performClick();
        AlertDialog choices = ((AlertDialog) AppHarness.latestDialog());
        // The choice dialog's second item is the one that starts the gallery request.
        shadowOf(choices).clickOnItem(1);
        // The ForResult variant returns the exact intent, which receiveResult needs to route the
        // reply back to the requesting screen.
        Intent chooser = shadowOf(students).getNextStartedActivityForResult().intent;

        Intent result = new Intent().setData(fromGallery);
        shadowOf(students).receiveResult(chooser, Activity.RESULT_OK, result);

        // The suffix 0 is the row position, so each child's photo is kept under its own key.
        String saved = PreferenceManager.getDefaultSharedPreferences(students).getString("picturePath_0", null);
        assertEquals("the photo is kept for the first row", picked.getPath(), saved);
        // The row is fetched again after the result, because the list may have rebuilt its child
        // views.
        ImageView image = (ImageView) row(students, R.id.students_list, 0).findViewById(R.id.student_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals("the picked image, cut to the circle's 200 px square", 200, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    /**
     * Opens the profile of the second row's child through that row's own profile button.
     */
    private StudentProfileActivity adamProfile() {
        StudentsActivity students = students();
        row(students, R.id.students_list, 1).findViewById(R.id.studentProfileBtn).performClick();
        return follow(students, StudentProfileActivity.class);
    }

    /**
     * Tapping the male button must store sex "1". Changing the date picker must store the picked
     * date and show it in the birthdate text. The original values are restored afterwards.
     */
    @Test
    public void studentProfileSendsSexAndBirthdate() {
        JsonObject adam = store.get("students", "202");
        // The original values are saved so finally can write them back.
        String sex = field(adam, "sex"), birthdate = field(adam, "birthdate");
        try {
            StudentProfileActivity profile = adamProfile();
            assertEquals("Adam Amrani", text(profile, R.id.nameTxt));
            profile.findViewById(R.id.maleBtn).performClick();
            // The update goes to the server asynchronously, so the test waits on the stored field
            // rather than on the view.
            AppHarness.idleUntil(() -> "1".equals(field(adam, "sex")));
            assertEquals("1", field(adam, "sex"));

            ((DatePicker) profile.findViewById(R.id.datePicker)).updateDate(2014, Calendar.FEBRUARY, 3);
            AppHarness.idleUntil(() -> "2014-02-03".equals(field(adam, "birthdate")));
            assertEquals("2014-02-03", field(adam, "birthdate"));
            // The expected text uses the default locale, the same one the screen formats with.
            // Calendar months count from 0, so month 1 is the same FEBRUARY given to the picker.
            assertEquals(new SimpleDateFormat("d MMM yyyy").format(new Calendar.Builder().setDate(2014, 1, 3).build().getTime()),
                    text(profile, R.id.birthdateTxt));
        } finally {
            adam.addProperty("sex", sex);
            adam.addProperty("birthdate", birthdate);
        }
    }

    /**
     * With the student row deleted, a birthdate change is refused. The shown text must return to
     * its earlier value, and a dialog must report the refusal.
     */
    @Test
    public void refusedBirthdateIsPutBack() {
        StudentProfileActivity profile = adamProfile();
        String shown = text(profile, R.id.birthdateTxt);
        // delete returns the removed row, and finally adds that same object back.
        JsonObject adam = store.delete("students", "202");
        try {
            ((DatePicker) profile.findViewById(R.id.datePicker)).updateDate(2013, Calendar.MARCH, 4);
            AppHarness.idleUntil(() -> shown.equals(text(profile, R.id.birthdateTxt)));
            assertEquals(shown, text(profile, R.id.birthdateTxt));
            assertNotNull("the refusal is told", AppHarness.latestDialog());
        } finally {
            store.table("students").add(adam);
        }
    }

    /**
     * Opens the parent profile from a fresh home. A non-empty first-name field marks that the
     * profile request has been answered.
     */
    private ParentProfileActivity parentProfile() {
        ParentAccueilActivity home = home();
        home.findViewById(R.id.profileBtn).performClick();
        ParentProfileActivity profile = follow(home, ParentProfileActivity.class);
        AppHarness.idleUntil(() -> !text(profile, R.id.nameTxt).isEmpty());
        return profile;
    }

    /**
     * A nickname typed and then left must be sent when focus is lost, stored as pseudo, and shown
     * again by a newly opened profile.
     */
    @Test
    public void editedFieldIsSentOnFocusLossAndLoadedLater() {
        JsonObject nadia = store.get("parents", "1");
        try {
            ParentProfileActivity profile = parentProfile();
            assertEquals("Nadia", text(profile, R.id.nameTxt));
            assertEquals("Amrani", text(profile, R.id.surnameTxt));
            assertEquals(2, count((ListView) find(profile, R.id.children_list)));

            EditText nickname = find(profile, R.id.nicknameTxt);
            // Focus is taken before typing and cleared after, because the screen sends a field
            // only when it loses focus.
            nickname.requestFocus();
            nickname.setText("Mama Lina");
            nickname.clearFocus();
            AppHarness.idleUntil(() -> "Mama Lina".equals(field(nadia, "pseudo")));
            assertEquals("Mama Lina", field(nadia, "pseudo"));

            // parentProfile() builds a new home and profile, so this value comes from the server,
            // not from the edited view.
            assertEquals("Mama Lina", text(parentProfile(), R.id.nicknameTxt));
        } finally {
            // The seeded nickname is restored for later tests.
            nadia.addProperty("pseudo", "Nadia");
        }
    }

    /**
     * Two checks. A field emptied and left must not be sent. A change the server refuses, here
     * because parent 1's row is gone, must be replaced in the view by the previous value.
     */
    @Test
    public void emptiedFieldIsNotSentAndARefusedOneIsPutBack() {
        JsonObject nadia = store.get("parents", "1");
        ParentProfileActivity profile = parentProfile();
        EditText name = find(profile, R.id.nameTxt);
        name.requestFocus();
        name.setText("");
        name.clearFocus();
        // Nothing observable happens when no request is sent, so a fixed wait stands in for a
        // condition before the store is checked.
        AppHarness.idleFor(300);
        assertEquals("Nadia", field(nadia, "first_name"));

        EditText email = find(profile, R.id.emailTxt);
        // Focus is taken while the row still exists. The refusal then comes only from the update
        // sent on focus loss.
        email.requestFocus();
        store.delete("parents", "1");
        try {
            email.setText("nadia@new.test");
            email.clearFocus();
            AppHarness.idleUntil(() -> "nadia.amrani@mail.test".equals(email.getText().toString()));
            assertEquals("nadia.amrani@mail.test", email.getText().toString());
        } finally {
            // add(0, …) puts the row back at the head of the table rather than at its end.
            store.table("parents").add(0, nadia);
        }
    }

    /**
     * The agenda shows eight day badges starting with today. Class 1 has nothing today and two
     * modules tomorrow. After a refresh, a homework row inserted for the eighth badge's day shows
     * as one group on that badge.
     */
    @Test
    public void agendaShowsADayBadgeAndItsModulesAndRefreshes() throws Exception {
        AgendaActivity agenda = open(0, AGENDA, AgendaActivity.class);
        ExpandableListView modules = find(agenda, R.id.agenda_list);
        // The eighth badge gets a tag only once the badges have been filled, so this waits for the
        // whole row.
        AppHarness.idleUntil(() -> agenda.findViewById(R.id.date8).getTag() != null);
        Calendar day = Calendar.getInstance();
        assertEquals("today first", String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(agenda, R.id.date1));
        assertEquals("nothing today for class 1", View.VISIBLE, agenda.findViewById(R.id.noDiaryTxt).getVisibility());
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(agenda, R.id.date2));
        agenda.findViewById(R.id.date2).performClick();
        assertEquals(2, modules.getExpandableListAdapter().getGroupCount());

        // day was today plus one; adding six gives today plus seven, the day of badge date8.
        day.add(Calendar.DAY_OF_MONTH, 6); // the last badge's day
        JsonObject row = new JsonObject();
        row.addProperty("id_entity", "1");
        row.addProperty("id_class", "1");
        // Locale.US keeps the digits ASCII, so the row's date is matched by the server's queries.
        row.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        row.addProperty("type", "homework");
        row.addProperty("content", "Learn the table of 7");
        row.addProperty("date_creation", "2020-01-01 08:00:00");
        row.addProperty("_user", "101");
        store.insert("agenda", row);
        try {
            SwipeRefreshLayout pull = find(agenda, R.id.pullToRefresh);
            // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
            // directly does what a pull gesture would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The current adapter is kept so the wait below can tell when the refresh has replaced
            // it.
            Object shown = modules.getExpandableListAdapter();
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            AppHarness.idleUntil(() -> modules.getExpandableListAdapter() != shown);
            assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(agenda, R.id.date8));

            agenda.findViewById(R.id.date8).performClick();
            // One group: the homework row inserted above.
            assertEquals(1, modules.getExpandableListAdapter().getGroupCount());
        } finally {
            store.delete("agenda", field(row, "id"));
        }
    }

    /**
     * A program slot for today's weekday and a homework row dated today are inserted. The program
     * list must show seven day headers. Tapping the slot must open its details with the slot's
     * note and the day's homework.
     */
    @Test
    public void programSlotOpensItsDetails() {
        JsonObject slot = new JsonObject(); // a Maths slot of class 1 today, whatever the weekday
        slot.addProperty("id_entity", "1");
        // getDayOfWeek().getValue() counts Monday as 1 through Sunday as 7, so the slot always
        // falls on today.
        slot.addProperty("dayNumber", java.time.LocalDate.now().getDayOfWeek().getValue());
        slot.addProperty("from_time", "07:00");
        slot.addProperty("to_time", "08:00");
        slot.addProperty("note", "Bring a compass");
        store.insert("programs", slot);
        JsonObject homework = new JsonObject();
        homework.addProperty("id_entity", "1");
        homework.addProperty("id_class", "1");
        homework.addProperty("date", java.time.LocalDate.now().toString());
        homework.addProperty("type", "homework");
        homework.addProperty("content", "Exercise 1, page 30");
        homework.addProperty("_user", "101");
        store.insert("agenda", homework);
        try {
            ParentProgramActivity program = open(0, PROGRAM, ParentProgramActivity.class);
            ListView slots = find(program, R.id.programListview);
            // The details screen needs the agenda too, so the test also waits for the activity's
            // agendas field.
            AppHarness.idleUntil(() -> slots.getAdapter() != null && ReflectionHelpers.getField(program, "agendas") != null);
            // The items that are Strings, other than the programText5 text, are the day headers.
            // Counting them gives the number of days shown.
            long days = java.util.stream.IntStream.range(0, count(slots)).mapToObj(i -> slots.getAdapter().getItem(i))
                    .filter(o -> o instanceof String && !o.equals(program.getString(R.string.programText5))).count();
            assertEquals("the seven days from today", 7, days);
            // Position 1 is the first item after today's header, which is the slot inserted above.
            slots.performItemClick(null, 1, 1);
            ParentProgramDetailsActivity details = follow(program, ParentProgramDetailsActivity.class);
            assertTrue(text(details, R.id.prog_details).endsWith("TODAY"));
            assertTrue(text(details, R.id.profTv).contains("Amina"));
            assertEquals("today's slot", "Bring a compass", text(details, R.id.noteTv));
            assertEquals("today's homework", "Exercise 1, page 30", text(details, R.id.contentHomework));
        } finally {
            store.delete("programs", field(slot, "id"));
            store.delete("agenda", field(homework, "id"));
        }
    }

    /**
     * The first child's notes must have two module tabs, the first titled Mathematics. That tab
     * must list one exam group and keep the partielsList view hidden.
     */
    @Test
    public void notesHaveATabPerModuleWithItsExams() {
        NotesActivity notes = open(0, NOTES, NotesActivity.class);
        TabLayout tabs = find(notes, R.id.tab_layout);
        AppHarness.idleUntil(() -> tabs.getTabCount() > 0);
        // The decor view is laid out so the tab pages and their lists are measured, then the test
        // idles briefly for them to fill.
        layout(notes.getWindow().getDecorView());
        AppHarness.idleFor(200);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mathematics", tabs.getTabAt(0).getText().toString());
        ExpandableListView exams = find(notes, R.id.examsList);
        assertEquals("the Maths test", 1, exams.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, notes.findViewById(R.id.partielsList).getVisibility());
    }

    /**
     * A pull refresh must keep one tab per module. The same must hold when the screen is opened
     * from a code-2 notification, and its spinner must stop.
     */
    @Test
    public void notesPullKeepsATabPerModuleAlsoFromANotification() throws Exception {
        NotesActivity notes = open(0, NOTES, NotesActivity.class);
        pullNotes(notes);
        assertEquals("the refresh replaces the tabs", 2, ((TabLayout) find(notes, R.id.tab_layout)).getTabCount());

        // a code-2 notification opens the same screen on the notified module
        Intent pushed = new Intent(notes.getIntent()).putExtra("notifParams",
                new com.google.gson.Gson().fromJson("{\"code\":\"2\",\"id_module\":\"1\"}", pellezo.schoolms.model.MSNotifParams.class));
        // setup() runs create, start and resume, the same as opening the screen normally.
        NotesActivity fromNotif = org.robolectric.Robolectric.buildActivity(NotesActivity.class, pushed).setup().get();
        SwipeRefreshLayout pull = pullNotes(fromNotif);
        assertEquals("the spinner stops", false, pull.isRefreshing());
        assertEquals(2, ((TabLayout) find(fromNotif, R.id.tab_layout)).getTabCount());
    }

    /** Waits for the notes, lays them out and pulls the shown page down until the reply is in. */
    private static SwipeRefreshLayout pullNotes(NotesActivity notes) throws Exception {
        TabLayout tabs = find(notes, R.id.tab_layout);
        AppHarness.idleUntil(() -> tabs.getTabCount() > 0);
        layout(notes.getWindow().getDecorView());
        AppHarness.idleFor(200);
        SwipeRefreshLayout pull = find(notes, R.id.pullToRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The activity's serviceNote field is replaced when the refresh answer arrives, so the old
        // reference marks the moment it changes.
        Object shown = ReflectionHelpers.getField(notes, "serviceNote");
        // Setting refreshing first mimics a real pull, so the wait below proves that the screen
        // itself turns the spinner off.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        AppHarness.idleUntil(() -> ReflectionHelpers.getField(notes, "serviceNote") != shown && !pull.isRefreshing());
        AppHarness.idleFor(200);
        return pull;
    }

    /**
     * The first child's payment screen must list two payments and three installments and show the
     * remaining balance.
     */
    @Test
    public void paymentShowsPaymentsInstallmentsAndBalance() {
        PaymentActivity payment = open(0, PAYMENT, PaymentActivity.class);
        ListView payments = find(payment, R.id.payment_list);
        AppHarness.idleUntil(() -> payments.getAdapter() != null);
        assertEquals(2, count(payments));
        assertEquals(3, count((ListView) find(payment, R.id.installment_list)));
        assertEquals("1500 MAD", text(payment, R.id.remaining_amount));
    }
}
