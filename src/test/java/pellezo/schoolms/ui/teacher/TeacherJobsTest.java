/*
 * Robolectric tests that drive the teacher, supervisor and director screens against the in-process
 * SchoolServer store, asserting both on what the views show and on the rows the store holds
 * afterwards. The static helpers lay the route: registered writes the login preferences, accueil
 * opens the welcome screen and waits for its reflectively read "prof" account, and home taps My
 * Space through to the home grid. Tests then tap tiles, adapter rows, popup items and dialog
 * buttons, waiting with AppHarness.idleUntil before each check. Tests that change seeded store
 * rows put the old values back in finally blocks whether their assertions pass or not. Offline
 * cases call AppHarness.offline, keep the NetworkInfo it returns and later hand that same object
 * to AppHarness.online.
 */
package pellezo.schoolms.ui.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.model.program.MSProgramSLot;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.AbsenceHistoryActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.AdminGetAbsenseActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.PostAbsenseActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;
import pellezo.schoolms.ui.teacher.agendaActivity.TeacherAgendaActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ClassesActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ModulesAndClassesActivity;
import pellezo.schoolms.ui.teacher.profileActivity.TeacherProfileActivity;
import pellezo.schoolms.ui.teacher.programActivity.TeacherProgramActivity;
import pellezo.schoolms.ui.teacher.programActivity.TeacherProgramDetailsActivity;
import schoolserver.SchoolServer;

import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teacher jobs from the program's start: preferences as teacher registration
 * stores them, TeacherAccueilActivity as FirstActivity opens it, then the screens' own intents.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

    /**
     * Formatted once, when the class loads, from the device clock with the US locale, so it
     * matches the year-month-day text that the tests compare with the "date" property of absence
     * and agenda rows.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /**
     * Runs before every test, so each test starts by calling AppHarness.startServer before it
     * reads or changes SchoolServer.store() directly.
     */
    @Before
    public void setUp() {
        AppHarness.startServer();
    }

    // ---- the way there ----

    /** Preferences as TeacherRegistrationActivity stores them for this staff member. */
    static void registered(String id) {
        // Reads the seeded teacher row for this id; an id with no row, or a row lacking
        // first_name, last_name or admin, fails here with a NullPointerException before any screen
        // opens.
        JsonObject t = SchoolServer.store().get("teachers", id);
        // Writes the keys that the welcome screen reads from "ActivityPREF". commit is
        // synchronous, so the values are on disk before the activity is built on the next call;
        // firstOpenTeacher false marks registration as done, and driver is always false here.
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenTeacher", false)
                .putString("loginCredentialTeacher", id)
                .putString("firstnameTeacher", t.get("first_name").getAsString())
                .putString("lastnameTeacher", t.get("last_name").getAsString())
                .putString("admin", t.get("admin").getAsString())
                .putBoolean("driver", false)
                .commit();
    }

    /** TeacherAccueilActivity as FirstActivity opens it, once the account has loaded. */
    static TeacherAccueilActivity accueil(String id) {
        // The preferences must exist before the activity is created, because setup() below runs
        // its whole start-up at once.
        registered(id);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TeacherAccueilActivity.class);
        // The "teacher" extra selects the teacher branch of the welcome screen; the director test
        // passes "admin" to its own screen the same way.
        i.putExtra("teacherOrParent", "teacher");
        // setup() takes the activity through create, start and resume, so any account request sent
        // at start-up is already under way when this returns.
        TeacherAccueilActivity a = Robolectric.buildActivity(TeacherAccueilActivity.class, i).setup().get();
        // The account loads asynchronously into the private field "prof", which the screen needs
        // before My Space or Profile can open anything; the field is read by reflection on each
        // poll.
        AppHarness.idleUntil(() -> field(a, "prof") != null);
        // If idleUntil returns without the account, this names the cause instead of letting a
        // later click fail with an unrelated message.
        assertNotNull("account loaded", field(a, "prof"));
        return a;
    }

    /** The home grid of this staff member, reached through My Space. */
    static HomeTeacherActivity home(String id) {
        TeacherAccueilActivity a = accueil(id);
        // With the account loaded, one tap on My Space starts the next screen; follow turns the
        // started intent into the built HomeTeacherActivity.
        a.findViewById(R.id.my_space_btn).performClick();
        return follow(a, HomeTeacherActivity.class);
    }

    /** Taps a tile of the home grid. */
    static void tile(HomeTeacherActivity home, int position) {
        // The home tiles are a GridView, so a tap is simulated through performItemClick rather
        // than a click on a child view.
        GridView grid = (GridView) home.findViewById(R.id.grid_home_student);
        // performItemClick needs a view, so the adapter draws a fresh one; the position also
        // serves as the item id. For example, tile 4 opens the messages screen and tile 0 opens
        // the agenda.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** A row of a list, as its adapter draws it. */
    static View row(ListView list, int position) {
        // Draws a new row view with no recycled view to reuse; clicks on buttons inside it reach
        // whatever listeners the adapter attaches while drawing, even though the view never sits
        // in the on-screen list.
        return list.getAdapter().getView(position, null, list);
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // The newest dialog the harness recorded, which may already be dismissed; callers that
        // need a visible one check isShowing themselves.
        return AppHarness.latestDialog();
    }

    static String dialogMsg() {
        // Yields "" when there is no dialog or the dialog has no dialog_msg view, so a string
        // comparison fails with a readable difference rather than a NullPointerException.
        TextView msg = dialog() == null ? null : (TextView) dialog().findViewById(R.id.dialog_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    static Object field(Object o, String name) {
        // Walks from the runtime class up through its superclasses, so a field declared in a base
        // activity is still found; the first match, nearest the subclass, wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed because the fields read here are not public; without it f.get throws
                // IllegalAccessException.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // Turned into an assertion failure, so reflection trouble surfaces as a test
                // failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
        // Reached only after every class up to Object lacks the field, which usually means it was
        // renamed.
        throw new AssertionError("no field " + name);
    }

    // ---- home ----

    @Test
    public void teacherHomeListsModulesWithClassesAndMessagesAClassParents() {
        // Teacher 101 teaches one module in two classes, which gives a three-row list below: the
        // module, then each of its classes.
        HomeTeacherActivity home = home("101");
        assertEquals("Amina Benali", text(home.getWindow().getDecorView(), R.id.studentName));

        // Tile 4 is the messages tile; for a plain teacher it leads to the module and class list,
        // whereas the supervisor test reaches ClassesActivity from the same tile.
        tile(home, 4); // chat: the modules and classes, each class with its message button
        ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
        ListView list = list(modules, R.id.modules_classes_list);
        assertEquals("Maths, then its classes CM1 A and CM2 B", 3, list.getAdapter().getCount());
        // Row 0 is the Maths heading, so row 2 is the second class; its class_title view is
        // expected to read "Room 7".
        View cm2 = row(list, 2);
        assertEquals("Room 7", text(cm2, R.id.class_title));

        int before = SchoolServer.store().where("chat", "id_class", "2").size();
        // The message button on a class row opens a dialog directly, without the popup that the
        // supervisor screen shows.
        cm2.findViewById(R.id.sendMsgBtn).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.commentEdittext)).setText("Bring your atlas tomorrow");
        d.findViewById(R.id.okBtn).performClick();
        // The has("message") guard is needed because chat rows without that property would
        // otherwise throw inside the filter; polling stops once the posted text appears in any
        // row.
        AppHarness.idleUntil(() -> SchoolServer.store().filter("chat", m -> "Bring your atlas tomorrow".equals(m.has("message") ? m.get("message").getAsString() : null)).size() > 0);
        // Exactly one row, so a double send or one row per parent would both fail here.
        assertEquals("one message to Adam's parents", 1,
                SchoolServer.store().filter("chat", m -> m.has("message") && "Bring your atlas tomorrow".equals(m.get("message").getAsString())).size());
    }

    @Test
    public void supervisorClassesShowADaysAbsentsAndMessageTheClassTeachers() {
        JsonObject absent = new JsonObject();
        // An absence for student 202 today gives the supervisor's absents view one row to show;
        // insert returns the stored row with its new id, which the finally block deletes.
        absent.addProperty("id_student", "202");
        absent.addProperty("date", TODAY);
        String absentId = SchoolServer.store().insert("absences", absent).get("id").getAsString();
        try {
            HomeTeacherActivity home = home("103");
            // Staff member 103 is a supervisor, so the home header shows headerText27 instead of a
            // teacher's name.
            assertEquals(home.getString(R.string.headerText27), text(home.getWindow().getDecorView(), R.id.title));

            tile(home, 4);
            ClassesActivity classes = follow(home, ClassesActivity.class);
            ListView list = list(classes, R.id.modules_classes_list);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("CM2 B", text(row(list, 1), R.id.class_title));

            // The switch button is asserted visible before it is clicked, since a hidden button
            // would still accept performClick.
            View toAbsents = classes.findViewById(R.id.switchBtn);
            assertEquals("the way to the absents shows", View.VISIBLE, toAbsents.getVisibility());
            toAbsents.performClick();
            ListView absents = list(classes, R.id.absents_list);
            // The absents load asynchronously after the switch, so the list only gets its adapter
            // when the request returns.
            AppHarness.idleUntil(() -> absents.getAdapter() != null);
            assertEquals(View.VISIBLE, classes.findViewById(R.id.absents_layout).getVisibility());
            assertTrue(text(row(absents, 0), R.id.classes).contains("Adam"));

            row(list, 1).findViewById(R.id.sendMsgBtn).performClick();
            // The message button on a supervisor's class row opens a PopupMenu; Robolectric keeps
            // the latest one, and its listener is called with the item to simulate the choice.
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.msgToTeachers));
            Dialog d = dialog();
            ((EditText) d.findViewById(R.id.titleEditText)).setText("Inspection");
            ((EditText) d.findViewById(R.id.commentEdittext)).setText("The inspector visits CM2 B on Monday");
            d.findViewById(R.id.okBtn).performClick();
            AppHarness.idleUntil(() -> !SchoolServer.store().where("teachers_messages", "title", "Inspection").isEmpty());
            // One stored message per teacher of the class, each tagged with the class id, hence
            // two rows for class 2 with this title.
            assertEquals("to Amina (Maths) and Karim (Science)", 2,
                    SchoolServer.store().where("teachers_messages", "title", "Inspection", "id_class", "2").size());
        } finally {
            // Deleting by the id that insert returned removes only the row this test added, so
            // later tests see the same absents as before.
            SchoolServer.store().delete("absences", absentId);
        }
    }

    @Test
    public void twoRoleUserChoosesSupervisor() {
        // A teaching entity for 103 in module 3 and class 1 gives the supervisor a second role,
        // which makes My Space open the role chooser instead of the home grid.
        JsonObject teaches = new JsonObject();
        teaches.addProperty("id_teacher", "103");
        teaches.addProperty("id_module", "3");
        teaches.addProperty("id_class", "1");
        String entity = SchoolServer.store().insert("entities", teaches).get("id").getAsString();
        try {
            TeacherAccueilActivity a = accueil("103");
            a.findViewById(R.id.my_space_btn).performClick();
            switchActivity sw = follow(a, switchActivity.class);
            // The chooser's supervisor button carries the continueAsSupervisor label; its click
            // leads to the same supervisor home as the single-role case.
            assertEquals(sw.getString(R.string.continueAsSupervisor),
                    ((TextView) sw.findViewById(R.id.supervisorBtn)).getText().toString());
            sw.findViewById(R.id.supervisorBtn).performClick();
            HomeTeacherActivity home = follow(sw, HomeTeacherActivity.class);
            assertEquals(home.getString(R.string.headerText27), text(home.getWindow().getDecorView(), R.id.title));
        } finally {
            SchoolServer.store().delete("entities", entity);
        }
    }

    @Test
    public void homeOpenedOfflineLoadsTheAccountBeforeMySpaceOpens() {
        // Preferences are written while still online; only the activity start runs offline, so its
        // start-up account load cannot reach the server.
        registered("101");
        NetworkInfo network = AppHarness.offline();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TeacherAccueilActivity.class);
        i.putExtra("teacherOrParent", "teacher");
        TeacherAccueilActivity a = Robolectric.buildActivity(TeacherAccueilActivity.class, i).setup().get();
        // Connectivity is restored through the same NetworkInfo object that offline returned,
        // before any tap.
        AppHarness.online(network);

        // Without the account, the tap only starts loading it and opens nothing, which the
        // assertion after the wait checks through the next started intent.
        a.findViewById(R.id.my_space_btn).performClick(); // back online, the first tap loads the account
        AppHarness.idleUntil(() -> field(a, "prof") != null);
        assertNull("nothing opened without the account", shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.my_space_btn).performClick();
        // The second tap finds the account and opens home, passing it as the serializable
        // "TEACHER" extra along with the role string.
        HomeTeacherActivity home = follow(a, HomeTeacherActivity.class);
        assertNotNull(home.getIntent().getSerializableExtra("TEACHER"));
        assertEquals("teacher", home.getIntent().getStringExtra("teacherOrParent"));
    }

    @Test
    public void emptyMessageToParentsIsRefusedOnTheSpot() {
        // 103 is the supervisor, so tile 4 leads to ClassesActivity and the message button opens
        // the popup.
        HomeTeacherActivity home = home("103");
        tile(home, 4);
        ClassesActivity classes = follow(home, ClassesActivity.class);
        row(list(classes, R.id.modules_classes_list), 0).findViewById(R.id.sendMsgBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.msgToStudents));
        // OK is tapped with the message field left empty.
        dialog().findViewById(R.id.okBtn).performClick();
        // No wait precedes this check: the refusal must show at once, with the addMsg text,
        // without any request to the server.
        assertEquals(classes.getString(R.string.addMsg), dialogMsg());
    }

    // ---- profile and program ----

    @Test
    public void profileUpdateIsKeptAndShownOnTheNextLoad() {
        // The store row is a live object, so the assertions below see the server's updates on it
        // directly, and the finally block restores it in place.
        JsonObject amina = SchoolServer.store().get("teachers", "101");
        String email = amina.get("email").getAsString();
        try {
            TeacherAccueilActivity a = accueil("101");
            a.findViewById(R.id.profileBtn).performClick();
            TeacherProfileActivity profile = follow(a, TeacherProfileActivity.class);
            EditText mail = (EditText) profile.findViewById(R.id.emailTxt);
            // The profile fields fill asynchronously; polling for the stored address confirms that
            // the load has finished before anything is edited.
            AppHarness.idleUntil(() -> email.equals(mail.getText().toString()));
            assertEquals("Amina", ((EditText) profile.findViewById(R.id.nameTxt)).getText().toString());

            // The update is sent when the email field loses focus, so focus is moved to the field,
            // its text changed, and focus moved to nickname.
            mail.requestFocus();
            mail.setText("amina@school.test");
            profile.findViewById(R.id.nicknameTxt).requestFocus();
            AppHarness.idleUntil(() -> "amina@school.test".equals(amina.get("email").getAsString()));

            // The profile is opened again from the welcome screen, which is still alive, so the
            // new address must come from a fresh load.
            a.findViewById(R.id.profileBtn).performClick();
            TeacherProfileActivity again = follow(a, TeacherProfileActivity.class);
            EditText mail2 = (EditText) again.findViewById(R.id.emailTxt);
            AppHarness.idleUntil(() -> mail2.getText().length() > 0);
            assertEquals("amina@school.test", mail2.getText().toString());

            // the sex chosen before the new address is confirmed keeps that address, and both
            // become the ones that later updates send
            mail2.requestFocus();
            mail2.setText("a.benali@school.test");
            again.findViewById(R.id.nicknameTxt).requestFocus();
            again.findViewById(R.id.maleBtn).performClick();
            // The wait covers both the stored sex and the screen's own oldSex field, since both
            // must read "1" once the sex update has gone through.
            AppHarness.idleUntil(() -> "1".equals(amina.get("sex").getAsString()) && "1".equals(ReflectionHelpers.getField(again, "oldSex")));
            // Gives any request still pending 300 ms to land, so the address checks below see the
            // final state and not a midway one.
            AppHarness.idleFor(300);
            assertEquals("a.benali@school.test", amina.get("email").getAsString());
            // oldEmail holds the address the screen compares later edits against, so it must now
            // equal the newest confirmed address.
            assertEquals("a.benali@school.test", ReflectionHelpers.getField(again, "oldEmail"));
        } finally {
            // Both "email" and "mail" are restored, and sex goes back to "0", leaving the seeded
            // teacher as other tests expect it.
            amina.addProperty("email", email);
            amina.addProperty("mail", email);
            amina.addProperty("sex", "0");
        }
    }

    @Test
    public void emailEditedOfflineIsSentOnceBackOnline() {
        JsonObject amina = SchoolServer.store().get("teachers", "101");
        String email = amina.get("email").getAsString();
        // Stays null until offline is called, so the finally block only restores connectivity that
        // this test actually removed.
        NetworkInfo network = null;
        try {
            TeacherAccueilActivity a = accueil("101");
            a.findViewById(R.id.profileBtn).performClick();
            TeacherProfileActivity profile = follow(a, TeacherProfileActivity.class);
            EditText mail = (EditText) profile.findViewById(R.id.emailTxt);
            AppHarness.idleUntil(() -> email.equals(mail.getText().toString()));

            network = AppHarness.offline();
            mail.requestFocus();
            mail.setText("amina@school.test");
            // Leaving the field while offline sends nothing; the test expects that the edit is
            // kept rather than lost.
            profile.findViewById(R.id.nicknameTxt).requestFocus(); // offline: nothing sent
            mail.requestFocus();
            AppHarness.online(network);
            // Focus is returned to the field and moved away once more, now online, and this second
            // focus loss sends the held address.
            profile.findViewById(R.id.nicknameTxt).requestFocus();
            AppHarness.idleUntil(() -> "amina@school.test".equals(amina.get("email").getAsString()));
            assertEquals("amina@school.test", amina.get("email").getAsString());
        } finally {
            if (network != null) AppHarness.online(network);
            amina.addProperty("email", email);
            amina.addProperty("mail", email);
        }
    }

    @Test
    public void teacherProgramSlotNoteIsSavedAndShownOnTheNextLoad() {
        try {
            HomeTeacherActivity home = home("101");
            // Tile 1 is the program tile.
            tile(home, 1);
            TeacherProgramActivity program = follow(home, TeacherProgramActivity.class);
            ListView slots = list(program, R.id.programListview);
            AppHarness.idleUntil(() -> slots.getAdapter() != null);
            // 14 entries: per its message, seven days from today with one slot each on Monday and
            // Tuesday.
            assertEquals("seven days from today, Monday and Tuesday one slot each", 14, slots.getAdapter().getCount());

            int tuesday = 0; // Tuesday 08:00, Maths in CM2 B
            // Scans for the first entry that is an MSProgramSLot with program id "3"; the
            // instanceof test skips the other entries, and if no slot matches, getItem eventually
            // runs past the end and throws.
            while (!(slots.getAdapter().getItem(tuesday) instanceof MSProgramSLot)
                    || !"3".equals(((MSProgramSLot) slots.getAdapter().getItem(tuesday)).getId_program())) tuesday++;
            slots.performItemClick(row(slots, tuesday), tuesday, tuesday);
            TeacherProgramDetailsActivity details = follow(program, TeacherProgramDetailsActivity.class);
            ((EditText) details.findViewById(R.id.noteEdittext)).setText("Bring the compass");
            details.findViewById(R.id.postNoteBtn).performClick();
            // The note is posted asynchronously, so the confirmation dialog is awaited before its
            // programText7 text is checked.
            AppHarness.idleUntil(() -> dialog() != null && dialog().isShowing());
            assertEquals(details.getString(R.string.programText7), dialogMsg());

            tile(home, 1);
            TeacherProgramActivity reload = follow(home, TeacherProgramActivity.class);
            ListView slots2 = list(reload, R.id.programListview);
            AppHarness.idleUntil(() -> slots2.getAdapter() != null);
            // The same index is reused, which relies on the reloaded list keeping the same order.
            slots2.performItemClick(row(slots2, tuesday), tuesday, tuesday);
            TeacherProgramDetailsActivity shown = follow(reload, TeacherProgramDetailsActivity.class);
            assertEquals("Bring the compass", ((EditText) shown.findViewById(R.id.noteEdittext)).getText().toString());
        } finally {
            // Clears the note on program row 3 so the next load shows the seeded program again.
            SchoolServer.store().get("programs", "3").addProperty("note", "");
        }
    }

    // ---- absences ----

    @Test
    public void postedAbsentsAndPresentsShowOnTheNextLoadAndInTheHistory() {
        try {
            HomeTeacherActivity home = home("101");
            // The absence button leads to the same module and class list; row 1 is the first
            // class, since row 0 is the module heading.
            home.findViewById(R.id.parentsAbsenceBtn).performClick();
            ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
            View cm1 = row(list(modules, R.id.modules_classes_list), 1);
            cm1.findViewById(R.id.class_adapter_layout).performClick();
            PostAbsenseActivity post = follow(modules, PostAbsenseActivity.class);
            ListView students = list(post, R.id.students_listView);
            AppHarness.idleUntil(() -> students.getAdapter() != null);
            assertEquals("Lina and Sara", 2, students.getAdapter().getCount());

            View sara = row(students, 1);
            assertEquals("Sara Fassi", text(sara, R.id.student_name));
            // Ticking a student's box marks that student absent; the unticked student is posted as
            // present.
            sara.findViewById(R.id.student_checkBox).performClick();
            post.findViewById(R.id.checkAbscenceBtn).performClick();
            AppHarness.idleUntil(() -> dialog() != null && dialog().isShowing());
            assertEquals(post.getString(R.string.absenceSuccess), dialogMsg());
            // One absence row for Sara (203) today and none for Lina (201), showing that the
            // posted list covers the whole class.
            assertEquals(1, SchoolServer.store().where("absences", "date", TODAY, "id_student", "203").size());
            assertTrue("Lina posted present", SchoolServer.store().where("absences", "date", TODAY, "id_student", "201").isEmpty());

            cm1.findViewById(R.id.class_adapter_layout).performClick();
            PostAbsenseActivity again = follow(modules, PostAbsenseActivity.class);
            ListView students2 = list(again, R.id.students_listView);
            AppHarness.idleUntil(() -> students2.getAdapter() != null);
            // After the reload the box shows a check mark followed by the text variation selector
            // for an absent student, and the selector alone for a present one.
            assertEquals("\u2714\uFE0E", text(row(students2, 1), R.id.student_checkBox));
            assertEquals("\uFE0E", text(row(students2, 0), R.id.student_checkBox));

            again.showAbsenceHistory(null); // the header's history button
            AbsenceHistoryActivity history = follow(again, AbsenceHistoryActivity.class);
            ExpandableListView days = (ExpandableListView) history.findViewById(R.id.absence_list);
            AppHarness.idleUntil(() -> days.getExpandableListAdapter() != null);
            // Two groups, one per student with any absence; Sara is group 1, and her two days are
            // an absence already in the store plus today's.
            assertEquals("Lina and Sara have been absent", 2, days.getExpandableListAdapter().getGroupCount());
            int sarasDays = days.getExpandableListAdapter().getChildrenCount(1);
            assertEquals("yesterday and today", 2, sarasDays);

            // Unticking Sara and posting again must delete today's absence rather than leave it in
            // place.
            row(students2, 1).findViewById(R.id.student_checkBox).performClick(); // all present now
            again.findViewById(R.id.checkAbscenceBtn).performClick();
            AppHarness.idleUntil(() -> SchoolServer.store().where("absences", "date", TODAY, "id_student", "203").isEmpty());
            assertTrue("Sara posted present", SchoolServer.store().where("absences", "date", TODAY, "id_student", "203").isEmpty());
        } finally {
            // Removes any absence for Sara today whether or not the test got that far, leaving
            // only what was seeded.
            SchoolServer.store().table("absences").removeIf(a -> TODAY.equals(a.get("date").getAsString()) && "203".equals(a.get("id_student").getAsString()));
        }
    }

    @Test
    public void absentsOfAScreenOpenedOfflineArePostedOnceADayLoads() {
        try {
            HomeTeacherActivity home = home("101");
            home.findViewById(R.id.parentsAbsenceBtn).performClick();
            ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
            // The network goes down after the module list loads but before the class opens, so the
            // student list cannot load.
            NetworkInfo network = AppHarness.offline();
            row(list(modules, R.id.modules_classes_list), 1).findViewById(R.id.class_adapter_layout).performClick();
            PostAbsenseActivity post = follow(modules, PostAbsenseActivity.class);
            // With no students loaded, posting sends nothing.
            post.findViewById(R.id.checkAbscenceBtn).performClick(); // no students yet: nothing to post
            AppHarness.online(network);

            // Once online, choosing a day through the calendar is what triggers the student load;
            // picking today matches the TODAY dates checked below.
            post.changeDate(null);
            AppHarness.pickDay((CalendarView) post.findViewById(R.id.calendarView), Calendar.getInstance());
            ListView students = list(post, R.id.students_listView);
            AppHarness.idleUntil(() -> students.getAdapter() != null);
            row(students, 1).findViewById(R.id.student_checkBox).performClick(); // Sara
            post.findViewById(R.id.checkAbscenceBtn).performClick();
            AppHarness.idleUntil(() -> !SchoolServer.store().where("absences", "date", TODAY, "id_student", "203").isEmpty());
            assertEquals(1, SchoolServer.store().where("absences", "date", TODAY, "id_student", "203").size());
        } finally {
            SchoolServer.store().table("absences").removeIf(a -> TODAY.equals(a.get("date").getAsString()) && "203".equals(a.get("id_student").getAsString()));
        }
    }

    @Test
    public void directorAbsentsReloadWhenAnotherClassIsChosen() {
        // The director screen reads the same preferences, so registration for 104 is written the
        // same way as for the teachers.
        registered("104");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdminAcceuilActivity.class);
        i.putExtra("teacherOrParent", "admin");
        AdminAcceuilActivity director = Robolectric.buildActivity(AdminAcceuilActivity.class, i).setup().get();
        // Called with a null view, as the click handler would be; it opens the absents screen for
        // the first class in the spinner.
        director.checkAbscence(null);
        AdminGetAbsenseActivity absents = follow(director, AdminGetAbsenseActivity.class);
        Spinner classes = (Spinner) absents.findViewById(R.id.classes_spinner);
        ListView students = list(absents, R.id.students_listView);
        AppHarness.idleUntil(() -> students.getAdapter() != null);
        // The first class, CM1 A, has two absents in the store.
        assertEquals("CM1 A: Lina and Sara", 2, students.getAdapter().getCount());

        // Choosing the second class reloads the list; for a class with no absents the list is
        // hidden and the noAbsentsTxt message is shown instead.
        classes.setSelection(1);
        AppHarness.idleUntil(() -> students.getVisibility() == View.GONE);
        assertEquals("nobody of CM2 B absent", View.VISIBLE, absents.findViewById(R.id.noAbsentsTxt).getVisibility());
    }

    // ---- agenda ----

    @Test
    public void homeworkSentIsKeptAndShownOnTheNextLoad() {
        // Agenda row 4 holds today's homework for CM2 B; its content is saved so the finally block
        // can put it back.
        JsonObject seeded = SchoolServer.store().get("agenda", "4");
        String seededHomework = seeded.get("content").getAsString();
        try {
            HomeTeacherActivity home = home("101");
            tile(home, 0);
            ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
            // Row 2 is the second class of the module; the row view is kept and clicked again
            // later to reopen the same class.
            View cm2 = row(list(modules, R.id.modules_classes_list), 2);
            cm2.findViewById(R.id.class_adapter_layout).performClick();
            TeacherAgendaActivity agenda = follow(modules, TeacherAgendaActivity.class);
            EditText homework = (EditText) agenda.findViewById(R.id.homeworkEditText);
            AppHarness.idleUntil(() -> homework.getText().length() > 0);
            assertEquals("today's homework of CM2 B", seededHomework, homework.getText().toString());

            // Opens the calendar; a day two days back is refused with a dialog, and after OK the
            // homework date stays today.
            agenda.changeDate(null); // a past day is refused: the homework is still for today
            CalendarView calendar = (CalendarView) agenda.findViewById(R.id.calendarView);
            Calendar past = Calendar.getInstance();
            past.add(Calendar.DATE, -2);
            AppHarness.pickDay(calendar, past);
            assertEquals("You can not set diary for this day", dialogMsg());
            dialog().findViewById(R.id.okBtn).performClick();
            homework.setText("Read chapter 2");
            agenda.findViewById(R.id.agendaBtn).performClick();
            // The send button first shows the teacherAgendaText9 confirmation, and only its OK
            // sends the homework.
            assertEquals(agenda.getString(R.string.teacherAgendaText9), dialogMsg());
            dialog().findViewById(R.id.okBtn).performClick();
            // The result dialog is the one carrying ok1Btn; waiting for it means the request has
            // returned.
            AppHarness.idleUntil(() -> dialog().findViewById(R.id.ok1Btn) != null);
            assertTrue(dialogMsg().startsWith(agenda.getString(R.string.agendaSent)));

            cm2.findViewById(R.id.class_adapter_layout).performClick();
            TeacherAgendaActivity again = follow(modules, TeacherAgendaActivity.class);
            EditText homework2 = (EditText) again.findViewById(R.id.homeworkEditText);
            AppHarness.idleUntil(() -> homework2.getText().length() > 0);
            assertEquals("Read chapter 2", homework2.getText().toString());
            // One homework row for entity 2, so the send replaced today's homework rather than
            // adding a second row.
            assertEquals(1, SchoolServer.store().where("agenda", "id_entity", "2", "type", "homework").size());

            row(list(modules, R.id.modules_classes_list), 1).findViewById(R.id.class_adapter_layout).performClick();
            // Row 1, the other class, has no agenda today, so the screen opens with an empty
            // homework field.
            TeacherAgendaActivity empty = follow(modules, TeacherAgendaActivity.class); // CM2 A: nothing today
            AppHarness.idleUntil(() -> text(empty.getWindow().getDecorView(), R.id.dateTxt).length() > 0);
            // The date line uses the default locale, unlike TODAY, so it is formatted here the
            // same way.
            assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(new Date()), text(empty.getWindow().getDecorView(), R.id.dateTxt));
            empty.findViewById(R.id.agendaBtn).performClick();
            // The confirmation still appears with an empty homework field.
            assertEquals(empty.getString(R.string.teacherAgendaText9), dialogMsg());
        } finally {
            // Removes the rows this test wrote, keeping the seeded row by identity, then restores
            // the seeded content that the send may have changed.
            SchoolServer.store().table("agenda").removeIf(a -> a != seeded && "Read chapter 2".equals(a.get("content").getAsString()));
            seeded.addProperty("content", seededHomework);
        }
    }

    @Test
    public void diaryOfAScreenOpenedOfflineIsSentOnceOnline() {
        try {
            HomeTeacherActivity home = home("101");
            tile(home, 0);
            ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
            // The network goes down after the class list loads, so the agenda screen opens with
            // nothing loaded.
            NetworkInfo network = AppHarness.offline();
            row(list(modules, R.id.modules_classes_list), 1).findViewById(R.id.class_adapter_layout).performClick();
            TeacherAgendaActivity agenda = follow(modules, TeacherAgendaActivity.class); // CM2 A, nothing loaded
            // Picking a past day while offline brings up the refusal dialog; OK returns the screen
            // to today.
            agenda.changeDate(null);
            Calendar past = Calendar.getInstance();
            past.add(Calendar.DATE, -2);
            AppHarness.pickDay((CalendarView) agenda.findViewById(R.id.calendarView), past);
            dialog().findViewById(R.id.okBtn).performClick(); // back to today
            AppHarness.online(network);

            ((EditText) agenda.findViewById(R.id.homeworkEditText)).setText("Learn the poem");
            // The homework is sent through the same two steps: tap send, then OK on the
            // confirmation.
            agenda.findViewById(R.id.agendaBtn).performClick();
            dialog().findViewById(R.id.okBtn).performClick();
            AppHarness.idleUntil(() -> !SchoolServer.store().where("agenda", "content", "Learn the poem").isEmpty());
            // Exactly one row with this text, dated today, shows that the screen opened offline
            // still sends once online.
            assertEquals(1, SchoolServer.store().where("agenda", "content", "Learn the poem", "date", TODAY).size());
        } finally {
            // Removes every agenda row with this text, so a rerun starts from the seeded agenda.
            SchoolServer.store().table("agenda").removeIf(a -> "Learn the poem".equals(a.get("content").getAsString()));
        }
    }
}
