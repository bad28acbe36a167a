/*
 * Helpers shared by the parent test classes for reaching and reading screens. registeredParent()
 * prepares the server, cache and preferences. home(), students(), studentHome() and open() each
 * start over from a new home and chain real clicks with follow(), so every call builds its own
 * stack of screens. layout() and row() give lists real child views. The text, field, count,
 * withText and click helpers read or tap what the screens show.
 */
package pellezo.schoolms.ui.parent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.ui.parent.homeStudentActivity.HomeStudentActivity;
import pellezo.schoolms.ui.parent.studentsActivity.StudentsActivity;

import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertNotNull;

/**
 * The way a registered parent reaches each screen: parent 1's preferences as ParentRegistration
 * stores them, the parent home started as FirstActivity starts it, then the screens' own intents.
 */
final class ParentScreens {

    /** The student menu's grid, in the order HomeActivity and HomeStudentActivity fill it. */
    static final int AGENDA = 0, PROGRAM = 1, NOTES = 2, PAYMENT = 3, CHAT = 4, EVALUATION = 5,
            REPORTS = 6, DOCS = 7, DAILY = 8;

    /**
     * The private constructor means only the static members are used.
     */
    private ParentScreens() {
    }

    /**
     * Invalidating the cache stops answers from an earlier test being reused. commit writes the
     * preferences synchronously, before any activity reads them.
     */
    static void registeredParent() {
        AppHarness.startServer();
        MSCacheManager.getInstance().invalidateCache();
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenParent", false)
                .putString("loginCredential", "1")
                .putString("firstnameParent", "Nadia")
                .putString("loginCredentialParent", "1")
                .commit();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    static <V extends View> V find(Activity a, int id) {
        return (V) a.findViewById(id);
    }

    /**
     * The teacherOrParent extra selects the parent mode. The short idle lets the home's startup
     * requests run.
     */
    static ParentAccueilActivity home() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentAccueilActivity.class);
        intent.putExtra("teacherOrParent", "parent");
        ParentAccueilActivity home = Robolectric.buildActivity(ParentAccueilActivity.class, intent).setup().get();
        AppHarness.idleFor(200);
        return home;
    }

    /**
     * The test waits for the list adapter and then lays the list out, so callers can use row()
     * straight away.
     */
    static StudentsActivity students() {
        ParentAccueilActivity home = home();
        home.findViewById(R.id.my_space_btn).performClick();
        StudentsActivity students = follow(home, StudentsActivity.class);
        ListView list = find(students, R.id.students_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        layout(list);
        return students;
    }

    /** Lays a view out so that list rows exist as children. */
    static void layout(View v) {
        // An exact 480 by 3000 px size is tall enough for every row of these short lists to exist
        // as a child view.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 3000);
    }

    static View row(Activity a, int listId, int position) {
        ListView list = find(a, listId);
        layout(list);
        // Children are indexed from the first visible position. A row outside the laid-out area
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The student menu of the parent's first (0: Lina) or second (1: Adam) child. */
    static HomeStudentActivity studentHome(int student) {
        StudentsActivity students = students();
        row(students, R.id.students_list, student).findViewById(R.id.studentItem).performClick();
        return follow(students, HomeStudentActivity.class);
    }

    /** Opens one entry of a student's menu grid and starts the screen it asks for. */
    static <T extends Activity> T open(int student, int entry, Class<T> screen) {
        HomeStudentActivity menu = studentHome(student);
        GridView grid = find(menu, R.id.grid_home_student);
        grid.performItemClick(null, entry, entry);
        return follow(menu, screen);
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string.
     * contentEquals also matches styled text, which is a CharSequence rather than a String.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * The view is found by its string resource text, not by id. The assertion names the missing
     * text when no view shows it.
     */
    static void click(Activity a, int textId) {
        String text = a.getString(textId);
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("a button \"" + text + "\"", v);
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog d = AppHarness.latestDialog();
        assertNotNull("a dialog", d);
        // The message is read from the dialog_msg view of the most recent dialog.
        return ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** A field of a store row, as text. */
    static String field(com.google.gson.JsonObject row, String name) {
        com.google.gson.JsonElement v = row.get(name);
        // A missing key and an explicit JSON null both give null.
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static int count(AdapterView<?> v) {
        // Returns -1 when there is no adapter yet, so "not loaded" differs from an empty list.
        return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
    }
}
