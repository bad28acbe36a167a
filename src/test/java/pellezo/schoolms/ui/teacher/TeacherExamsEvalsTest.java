/*
 * Robolectric tests that drive the teacher's exam, notes and evaluation screens and check both the
 * views and the records in SchoolServer's store. Static helpers go from a teacher home screen
 * through a tile and a list row to a screen. Each one waits until that screen's adapters are set
 * before returning, so tests can chain them and read rows at once. Tests that write to the store
 * remove or reset their records in finally blocks, so later tests still find the seeded state: two
 * students in the class, the Geometry exam with no notes, and this week's evaluation not
 * validated. List, row, dialog and text helpers are shared from TeacherJobsTest.
 */
package pellezo.schoolms.ui.teacher;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.ui.parent.evaluationGraphActivity.EvaluationGraphActivity;
import pellezo.schoolms.ui.teacher.evaluationActivity.ClassEvaluationFragment;
import pellezo.schoolms.ui.teacher.evaluationActivity.EvaluationTemplatesActivity;
import pellezo.schoolms.ui.teacher.evaluationActivity.PagerAdapter;
import pellezo.schoolms.ui.teacher.evaluationActivity.SupervisorEvaluationActivity;
import pellezo.schoolms.ui.teacher.evaluationActivity.TeacherEvaluationActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ClassesActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ModulesAndClassesActivity;
import pellezo.schoolms.ui.teacher.notesActivity.ExamsListActivity;
import pellezo.schoolms.ui.teacher.notesActivity.SupervisorExamsListActivity;
import pellezo.schoolms.ui.teacher.notesActivity.TeacherNewExamActivity;
import pellezo.schoolms.ui.teacher.notesActivity.TeacherNotesActivity;
import schoolserver.SchoolServer;

import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.dialog;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.dialogMsg;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.home;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.list;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.row;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.text;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.tile;

/**
 * Teacher jobs on exams and notes and on evaluations from the teacher home, as
 * TeacherJobsTest reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherExamsEvalsTest {

    /**
     * JUnit runs this before every test method, so each test starts by calling
     * AppHarness.startServer before it opens any screen.
     */
    @Before
    public void setUp() {
        AppHarness.startServer();
    }

    /** The exams of CM1 A in Maths, through the notes tile. */
    static ExamsListActivity examsOfCm1() {
        // Teacher 101 is the one whose modules list has CM1 A in Maths at index 1; the evaluation
        // and exam tests all use this account and index.
        HomeTeacherActivity home = home("101");
        // Tile index 2 is the one the javadoc calls the notes tile; tile 5 is used for evaluations
        // further down.
        tile(home, 2);
        ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
        // The click goes to the class_adapter_layout view inside the row rather than to the row
        // itself, which is the view the tests click to pick a class.
        row(list(modules, R.id.modules_classes_list), 1).findViewById(R.id.class_adapter_layout).performClick();
        ExamsListActivity exams = follow(modules, ExamsListActivity.class);
        ListView list = list(exams, R.id.exams_listView);
        // The exams list gets its adapter only after its data arrives, so returning earlier would
        // hand callers a list with no rows.
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        return exams;
    }

    /** The exam form that the given screen opened, once both its lists (two requests) are filled. */
    static TeacherNewExamActivity examForm(Activity from) {
        TeacherNewExamActivity form = follow(from, TeacherNewExamActivity.class);
        Spinner types = (Spinner) form.findViewById(R.id.types_spinner);
        Spinner categories = (Spinner) form.findViewById(R.id.categories_spinner);
        // The test reads the types spinner's count right after this returns, so both adapters must
        // be set, not just the first to load.
        AppHarness.idleUntil(() -> types.getAdapter() != null && categories.getAdapter() != null);
        return form;
    }

    /** Types a note in a row of the notes list and leaves the field, as the teacher does. */
    static void enterNote(TeacherNotesActivity notes, int position, String note) {
        ListView list = list(notes, R.id.notes_listView);
        // getChildAt counts visible child views, so position works only while the rows are laid
        // out, which the helpers that open the screen make sure of by idling the looper.
        View row = list.getChildAt(position);
        EditText field = (EditText) row.findViewById(R.id.notesTxt);
        // Focusing the field first means the later focus move away from it is a real loss of
        // focus.
        field.requestFocus();
        field.setText(note);
        // Moving focus to another view in the same row takes it off the note field. Tests then
        // wait for the unmarked count to drop, which shows the mark is taken at that point and not
        // while typing.
        row.findViewById(R.id.edt_thief).requestFocus();
    }

    /** The notes screen of the open Geometry exam, nobody marked yet, once its students are listed. */
    static TeacherNotesActivity geometryNotes(ExamsListActivity exams) {
        ListView list = list(exams, R.id.exams_listView);
        // Row 0 is the open Geometry exam, as the first test checks by name.
        list.performItemClick(row(list, 0), 0, 0);
        TeacherNotesActivity notes = follow(exams, TeacherNotesActivity.class);
        ListView students = list(notes, R.id.notes_listView);
        AppHarness.idleUntil(() -> students.getAdapter() != null);
        // Idling the main looper runs pending work such as laying out the student rows, which
        // enterNote reaches through getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return notes;
    }

    /**
     * Returns the whole label; tests check only how it ends, e.g. " 2" while two students are
     * unmarked and " 0" once both are.
     */
    static String count(TeacherNotesActivity notes) {
        return ((TextView) notes.findViewById(R.id.studentsCountTxt)).getText().toString();
    }

    // ---- exams and notes ----

    @Test
    public void newExamIsEditedMarkedAndValidated() {
        // The finally block removes any exam named from "Spelling", so the exam is cleaned up
        // whether the test stops before or after the rename.
        try {
            ExamsListActivity exams = examsOfCm1();
            ListView list = list(exams, R.id.exams_listView);
            assertEquals("the open Geometry exam", "Geometry", text(row(list, 0), R.id.exam_name));

            // addNewExam is a click handler called directly; null stands in for the clicked view.
            exams.addNewExam(null); // the header's add button
            TeacherNewExamActivity form = examForm(exams);
            // The types spinner holds exactly two entries, the count that the message names.
            assertEquals("Test and Partiel", 2, ((Spinner) form.findViewById(R.id.types_spinner)).getAdapter().getCount());
            ((EditText) form.findViewById(R.id.examNameTxt)).setText("Spelling");
            ((EditText) form.findViewById(R.id.examMaxNoteTxt)).setText("20");
            form.findViewById(R.id.createExamBtn).performClick();
            // The form finishes once the server accepts the exam, and only then has the notes
            // screen been started from it.
            AppHarness.idleUntil(form::isFinishing);
            TeacherNotesActivity notes = follow(form, TeacherNotesActivity.class);
            ListView students = list(notes, R.id.notes_listView);
            AppHarness.idleUntil(() -> students.getAdapter() != null);
            assertEquals("Spelling", ((TextView) notes.findViewById(R.id.exam_name)).getText().toString());

            // Editing reuses the same form class, opened from the notes screen, which is why
            // examForm takes the screen it starts from.
            notes.findViewById(R.id.editExamBtn).performClick();
            TeacherNewExamActivity edit = examForm(notes);
            EditText name = (EditText) edit.findViewById(R.id.examNameTxt);
            assertEquals("Spelling", name.getText().toString());
            name.setText("Spelling test");
            edit.findViewById(R.id.createExamBtn).performClick();
            AppHarness.idleUntil(edit::isFinishing);
            TeacherNotesActivity edited = follow(edit, TeacherNotesActivity.class);
            ListView rows = list(edited, R.id.notes_listView);
            AppHarness.idleUntil(() -> rows.getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Spelling test", ((TextView) edited.findViewById(R.id.exam_name)).getText().toString());
            // The line below reads validated from this same object after validation, so the check
            // relies on the store returning the record that validation updates.
            JsonObject exam = SchoolServer.store().first("exams", "name", "Spelling test");
            String examId = exam.get("id").getAsString();

            // Neither student has a mark yet. Each mark entered drops the count by one: 2, then 1,
            // then 0.
            assertTrue("Lina and Sara not marked yet", count(edited).endsWith(" 2"));
            enterNote(edited, 0, "14");
            AppHarness.idleUntil(() -> count(edited).endsWith(" 1"));
            enterNote(edited, 1, "11.5");
            AppHarness.idleUntil(() -> count(edited).endsWith(" 0"));
            // Exactly one notes record per student for this exam, so the two saves did not create
            // duplicates.
            assertEquals(2, SchoolServer.store().where("notes", "id_exam", examId).size());

            edited.findViewById(R.id.validateExamBtn).performClick();
            dialog().findViewById(R.id.ok1Btn).performClick(); // validate without sending
            // Validation answers with a dialog, so the test waits until its message is
            // examValidated instead of checking straight away.
            AppHarness.idleUntil(() -> edited.getString(R.string.examValidated).equals(dialogMsg()));
            assertEquals("1", exam.get("validated").getAsString());
        } finally {
            // The prefix match covers both the first name and the renamed one.
            for (JsonObject made : SchoolServer.store().filter("exams", e -> e.get("name").getAsString().startsWith("Spelling"))) {
                String id = made.get("id").getAsString();
                // Notes are removed by the exam's id before the exam itself, so no notes are left
                // pointing at a deleted id.
                SchoolServer.store().table("notes").removeIf(n -> id.equals(n.get("id_exam").getAsString()));
                SchoolServer.store().delete("exams", id);
            }
        }
    }

    @Test
    public void examWithoutNameOrNotesIsRefused() {
        // Only the maximum note is filled in, so the exam name is empty when Create is pressed.
        ExamsListActivity exams = examsOfCm1();
        exams.addNewExam(null);
        TeacherNewExamActivity form = examForm(exams);
        ((EditText) form.findViewById(R.id.examMaxNoteTxt)).setText("20");
        form.findViewById(R.id.createExamBtn).performClick();
        // The refusal message is checked right after the click with no waiting, so this check
        // needs the dialog to be shown without a server round trip.
        assertEquals(form.getString(R.string.teacherNewExamText13), dialogMsg());

        // The Geometry exam has no notes yet, so validating it is refused with teacherNotesText17.
        TeacherNotesActivity notes = geometryNotes(exams);
        notes.findViewById(R.id.validateExamBtn).performClick();
        assertEquals(notes.getString(R.string.teacherNotesText17), dialogMsg());
    }

    @Test
    public void notesTypedInQuickSuccessionAndACommentBesideAHalfTypedNoteAreKept() {
        try {
            TeacherNotesActivity notes = geometryNotes(examsOfCm1());

            enterNote(notes, 0, "14");
            enterNote(notes, 1, "9"); // before Lina's save has answered
            // Both students are marked once the count reaches 0 (2, then 0), even though the
            // second mark was typed before the first save finished.
            AppHarness.idleUntil(() -> count(notes).endsWith(" 0"));
            assertTrue("both marks counted", count(notes).endsWith(" 0"));

            View lina = list(notes, R.id.notes_listView).getChildAt(0);
            ((EditText) lina.findViewById(R.id.notesTxt)).setText("."); // a new mark begun
            lina.findViewById(R.id.commentsBtn).performClick();
            ((EditText) dialog().findViewById(R.id.commentEdittext)).setText("Careful with angles.");
            dialog().findViewById(R.id.okBtn).performClick();
            // The test waits until the comment reaches the store, since the dialog's OK saves it
            // asynchronously.
            AppHarness.idleUntil(() -> !SchoolServer.store().where("notes", "comment", "Careful with angles.").isEmpty());
            // Exam 3 and student 201 are the Geometry exam and the first student of the notes
            // list.
            JsonObject saved = SchoolServer.store().first("notes", "id_exam", "3", "id_student", "201");
            assertEquals("Careful with angles.", saved.get("comment").getAsString());
            // The half-typed "." did not replace the saved 14 when the comment was saved.
            assertEquals("Lina's mark stays", 14.0, saved.get("note").getAsDouble(), 0.0);
        } finally {
            // Removing every note of exam 3 puts Geometry back to "nobody marked", which
            // geometryNotes and the refusal test expect.
            SchoolServer.store().table("notes").removeIf(n -> "3".equals(n.get("id_exam").getAsString()));
        }
    }

    @Test
    public void supervisorSeesAClassModulesAndExams() {
        // Teacher 103 is a supervisor: the same tile leads to a list of classes instead of modules
        // and classes.
        HomeTeacherActivity home = home("103");
        tile(home, 2);
        ClassesActivity classes = follow(home, ClassesActivity.class);
        row(list(classes, R.id.modules_classes_list), 0).findViewById(R.id.class_adapter_layout).performClick();
        SupervisorExamsListActivity exams = follow(classes, SupervisorExamsListActivity.class);
        ExpandableListView modules = (ExpandableListView) exams.findViewById(R.id.modules_exams_list);
        // The expandable list gets its adapter only after the modules and exams arrive.
        AppHarness.idleUntil(() -> modules.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = modules.getExpandableListAdapter();
        assertEquals("Maths and French in CM1 A", 2, adapter.getGroupCount());
        assertEquals("Mathematics", adapter.getGroup(0));
        // At least two children, so this check still holds if the Maths group has more exams than
        // these two.
        assertTrue("the Fractions test and Geometry", adapter.getChildrenCount(0) >= 2);
        // getChildView with a null convertView builds a fresh row for group 1, child 0, so the
        // exam name can be read without scrolling the list.
        assertEquals("Reading", text(adapter.getChildView(1, 0, false, null, modules), R.id.exam_name));
    }

    // ---- evaluations ----

    /** This week's evaluation of CM1 A in Maths, through the evaluation tile. */
    static TeacherEvaluationActivity evaluationOfCm1() {
        HomeTeacherActivity home = home("101");
        // Tile index 5 opens the evaluation flow; row 1 is CM1 A in Maths, as for exams.
        tile(home, 5);
        ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
        row(list(modules, R.id.modules_classes_list), 1).findViewById(R.id.class_adapter_layout).performClick();
        TeacherEvaluationActivity eval = follow(modules, TeacherEvaluationActivity.class);
        ListView students = list(eval, R.id.eval_listView);
        AppHarness.idleUntil(() -> students.getAdapter() != null);
        // Idling lays out the student rows, which grade and the template test reach through
        // getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return eval;
    }

    /**
     * Clicks one grade button of a visible row; position counts from the first visible child.
     */
    static void grade(TeacherEvaluationActivity eval, int position, int button) {
        list(eval, R.id.eval_listView).getChildAt(position).findViewById(button).performClick();
    }

    @Test
    public void studentsAreGradedThenTheEvaluationValidated() {
        // The record is kept so the finally block can reset validated to "0" on this same object.
        JsonObject week = SchoolServer.store().get("class_evals", "2");
        try {
            TeacherEvaluationActivity eval = evaluationOfCm1();
            TextView left = (TextView) eval.findViewById(R.id.studentsNbr);
            assertTrue("nobody graded this week", left.getText().toString().endsWith("2"));

            // With nobody graded, sending is refused with teacherEvalText6 instead of asking for
            // confirmation.
            eval.findViewById(R.id.sendBtn).performClick();
            assertEquals(eval.getString(R.string.teacherEvalText6), dialogMsg());

            TextView bien = (TextView) eval.findViewById(R.id.bienCount);
            TextView excellent = (TextView) eval.findViewById(R.id.excellentCount);
            grade(eval, 0, R.id.bienBtn);
            // Each grade is saved asynchronously, so the test waits for that grade's counter
            // before clicking the next one.
            AppHarness.idleUntil(() -> "1".equals(bien.getText().toString()));
            grade(eval, 1, R.id.excellentBtn);
            AppHarness.idleUntil(() -> "1".equals(excellent.getText().toString()));
            assertTrue(left.getText().toString().endsWith("0"));
            assertEquals("1", bien.getText().toString());
            // The second student (id 203) got excellentBtn, stored as score "5". The supervisor
            // test reads scores 4 and 3 as très bien and bien, so the buttons map to five levels
            // from passable upward.
            assertEquals("5", SchoolServer.store().first("evaluations", "id_eval", "2", "id_student", "203").get("score").getAsString());

            eval.findViewById(R.id.sendBtn).performClick();
            // The confirmation dialog's OK sends the evaluation for validation.
            dialog().findViewById(R.id.okBtn).performClick();
            AppHarness.idleUntil(() -> eval.getString(R.string.evaluationValidated).equals(dialogMsg()));
            assertEquals("1", week.get("validated").getAsString());
        } finally {
            // The week is reset and all of evaluation 2's grades are removed, so the next run
            // again finds nobody graded.
            week.addProperty("validated", "0");
            SchoolServer.store().table("evaluations").removeIf(e -> "2".equals(e.get("id_eval").getAsString()));
        }
    }

    @Test
    public void templatesAreAddedDeletedAndTheChosenOneFillsTheComment() {
        TeacherEvaluationActivity eval = evaluationOfCm1();
        // The comment dialog of the first student stays open while the templates screen is used,
        // and its field is checked at the end.
        list(eval, R.id.eval_listView).getChildAt(0).findViewById(R.id.commentsBtn).performClick();
        android.app.Dialog comment = dialog();
        comment.findViewById(R.id.templates_button).performClick();
        // The request intent is kept so that the templates screen's result can be handed back to
        // eval with receiveResult.
        android.content.Intent request = shadowOf(eval).peekNextStartedActivityForResult().intent;
        EvaluationTemplatesActivity templates = follow(eval, EvaluationTemplatesActivity.class);
        ListView rows = list(templates, R.id.AllTemplates);
        AppHarness.idleUntil(() -> rows.getAdapter() != null);
        // The number of seeded templates; a template that is added shows up at index seeded, right
        // after them.
        int seeded = rows.getAdapter().getCount();

        templates.AddNewTemplate(null); // the add button
        ((EditText) dialog().findViewById(R.id.commentEdittext)).setText("Lovely handwriting.");
        dialog().findViewById(R.id.okBtn).performClick();
        // The add goes through the server, so the test waits for the list to grow by one.
        AppHarness.idleUntil(() -> rows.getAdapter().getCount() == seeded + 1);
        assertEquals("Lovely handwriting.", text(row(rows, seeded), R.id.template));

        row(rows, seeded).findViewById(R.id.deleteButton).performClick();
        dialog().findViewById(R.id.okBtn).performClick();
        AppHarness.idleUntil(() -> rows.getAdapter().getCount() == seeded);
        // Deleting also removed the record from the store, not only the row.
        assertTrue(SchoolServer.store().where("templates", "template", "Lovely handwriting.").isEmpty());

        rows.performItemClick(row(rows, 0), 0, 0);
        // Choosing a template ends the templates screen right away with a result.
        assertTrue(templates.isFinishing());
        // Robolectric does not pass results between activities by itself, so the code, result
        // intent and original request are delivered to eval by hand.
        shadowOf(eval).receiveResult(request, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        // The first seeded template's text ends up in the open dialog's comment field.
        assertEquals("Good progress this week.",
                ((EditText) comment.findViewById(R.id.commentEdittext)).getText().toString());
    }

    @Test
    public void supervisorSeesEvaluationsByModuleAndAStudentsGraph() {
        HomeTeacherActivity home = home("103");
        // The supervisor's evaluation tile (index 5) leads to the class list.
        tile(home, 5);
        ClassesActivity classes = follow(home, ClassesActivity.class);
        row(list(classes, R.id.modules_classes_list), 0).findViewById(R.id.class_adapter_layout).performClick();
        SupervisorEvaluationActivity eval = follow(classes, SupervisorEvaluationActivity.class);
        TabLayout tabs = (TabLayout) eval.findViewById(R.id.tab_layout);
        // Tabs are added once the modules load, one per module: 2 for Maths and French.
        AppHarness.idleUntil(() -> tabs.getTabCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maths and French", 2, tabs.getTabCount());
        assertEquals("Mathematics", tabs.getTabAt(0).getText().toString());

        tabs.getTabAt(1).select(); // French: last week's evaluation is the current one
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) eval.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The fragment for page 1 is taken from the pager's own adapter so its view, already
        // built, can be read.
        ClassEvaluationFragment french = (ClassEvaluationFragment) ((PagerAdapter) pager.getAdapter()).instantiateItem(pager, 1);
        ListView students = (ListView) french.getView().findViewById(R.id.eval_listView);
        assertEquals("Lina and Sara", 2, students.getAdapter().getCount());
        // Counters run passable, moyen, bien, très bien, excellent. Scores 4 and 3 give one très
        // bien and one bien: "0 0 1 1 0".
        assertEquals("scores 4 and 3", "0 0 1 1 0", String.join(" ", text(french.getView(), R.id.passableCount), text(french.getView(), R.id.moyenCount),
                text(french.getView(), R.id.bienCount), text(french.getView(), R.id.tresBienCount), text(french.getView(), R.id.excellentCount)));
        // getView with a null convertView builds the first student's row directly, without needing
        // a laid-out list.
        View lina = students.getAdapter().getView(0, null, students);
        assertEquals("Lina Amrani", text(lina, R.id.studentName));

        lina.findViewById(R.id.openGraphBtn).performClick();
        // The graph screen is started only after the button's work is done, so the test waits
        // until some activity has been started.
        AppHarness.idleUntil(() -> shadowOf(eval).peekNextStartedActivity() != null);
        // follow must find an EvaluationGraphActivity; the test fails if another screen was
        // opened.
        follow(eval, EvaluationGraphActivity.class);
    }
}
