/*
 * Loads one exam and the students of its class, shows each student's note and comment in an
 * editable list, saves edits one student at a time, and lets the user validate the exam or send it
 * to parents. The calls form a chain: onCreate picks the exam and class ids and starts the exam
 * request, its reply starts the students request, and that reply builds the screen and the note
 * map. Every request reports back through onServiceStarted, onServiceSuccess and onServiceFailed,
 * which tell requests apart by comparing the service object. mapStudentNote, keyed by student id,
 * is shared by the list adapter, the statistics in calculate and the validation check.
 */
package pellezo.schoolms.ui.teacher.notesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.note.MSExam;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.model.note.MSStudentNote;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * State lives in fields that are filled in along the request chain. Most view fields and
 * mapStudentNote stay null until the students reply has run renderComponents, so methods that read
 * them rely on that reply having arrived.
 */
public class TeacherNotesActivity extends BaseActivity {

    Context context = this;
    MSNotifParams notifParams;
    boolean isNoteUpdated = false;
    boolean remoteNotif = false;
    String idStudentSent = null;
    /**
     * Marker sent as the note when a comment is saved without a note; calculate counts any
     * negative note as not evaluated.
     */
    private static double INVALID_NOTE = -1;
    MSClassWithEvaluations clickedClass;
    List<MSStudentWithParents> students;
    MSStudentNote currentStudentNote;
    TeacherNotesAdapter teacherNotesAdapter;
    EditText notesTxt;
    TextView studentsCountTxt, examMinNoteTxt, examMaxNoteTxt, averageTxt, commentReadOnlyTxt;
    EditText commentEdittext;
    Button commentsBtn;
    /**
     * leftStudentsCount is the number of students minus the number of stored entries. It is
     * refreshed on the students reply and after each confirmed note save, and validateExam
     * requires it to be zero.
     */
    int leftStudentsCount, notesCount;
    String student_id, id_exam, idClass;
    /**
     * studentNote is the value runInsertOrUpdateNoteService sends, set by the focus listener or
     * the comment dialog just before each call; newNote holds the last parse of a note field, null
     * when the text is not a number.
     */
    Double studentNote, newNote;
    /**
     * Keyed by student id, built from the exam's notes in renderComponents and updated from save
     * replies. The adapter holds this same map, so entries added later appear when rows are
     * redrawn.
     */
    Map<String, MSStudentNote> mapStudentNote;
    private MSService getStudentsService;
    private MSService validateExamService;
    private MSService insertOrUpdateNoteService;
    /**
     * Ties each note save still in flight to the note it sent. insertOrUpdateNoteService only
     * refers to the latest request, so a reply for an earlier save is matched here instead.
     */
    private final Map<MSService, MSStudentNote> pendingNoteSaves = new HashMap<MSService, MSStudentNote>();
    MSServiceManager manager;
    ListView notes_listView;
    String loginCredential;

    /**
     * Starts as the exam passed in the intent and is replaced by the first exam of the
     * getExamService reply before the screen is built.
     */
    MSExamWithStudentsNote examWithNotes;
    private MSService getExamService;
    String teacherOrParent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_notes_activity);

        LinearLayout layout = (LinearLayout) findViewById(R.id.notes_layout);
        setAllTextsStyle(layout, "fonts/Montserrat-Light.otf");

        // CLASS and exam come from a list screen, notifParams and remoteNotif from a notification;
        // teacherOrParent selects the branch below.
        final Intent intent = getIntent();
        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
        examWithNotes = (MSExamWithStudentsNote) intent.getSerializableExtra("exam");
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        remoteNotif = intent.getBooleanExtra("remoteNotif", false);
        loginCredential = getTeacherLoginCredential();


        TextView textTitle = (TextView) findViewById(R.id.title);
        // Admin and teacher callers, and remote notifications, take the ids and the title from
        // notifParams, so notifParams must be present for them; other callers take them from
        // clickedClass and examWithNotes.
        if (teacherOrParent != null && (teacherOrParent.equals("admin") || (teacherOrParent.equals("teacher")))) {
            textTitle.setText(getResources().getString(R.string.headerText11) + "\n" + "(" + notifParams.getClass_name() + "-" + notifParams.getModule_name() + ")");
            id_exam = notifParams.getId();
            idClass = notifParams.getId_class();

        }else if(remoteNotif){
            textTitle.setText(getResources().getString(R.string.headerText11) + "\n" + "(" + notifParams.getClass_name() + "-" + notifParams.getModule_name() + ")");
            id_exam = notifParams.getId();
            idClass = notifParams.getId_class();

        }else {
            if (clickedClass.getClass_room() == null)
                textTitle.setText(getResources().getString(R.string.headerText11) + "\n" + "(" + clickedClass.getName() + "-" + examWithNotes.getModule() + ")");
            else
                textTitle.setText(getResources().getString(R.string.headerText11) + "\n" + "(" + clickedClass.getClass_room() + "-" + clickedClass.getModuleTag() + ")");

            // An explicit idExam extra wins; otherwise the id comes from the passed exam.
            id_exam = (String) intent.getSerializableExtra("idExam");
            if (id_exam == null)
                id_exam = examWithNotes.getExam().getId_exam();

            idClass = clickedClass.getId_class();
        }

        // Without a connection no request starts, no dialog is shown, and the screen keeps its
        // layout defaults.
        if (isInternetAvailable(context)) {
            runExamSevice();
        }

    }

    /**
     * Computes the minimum, maximum and average of the evaluated notes in mapStudentNote and
     * writes them to the three summary views. Negative notes count as not evaluated and are left
     * out of both the sum and the divisor. Example with a max note of 20 and notes 12, 8 and -1:
     * min 8, max 12, sum 20, one not evaluated, average 20 / 2 = 10.00, shown as 10.00/20.0. Needs
     * renderComponents to have set the map and the views.
     */
    public void calculate() {

        // min starts at the exam's max note so that any evaluated note at or below it replaces it;
        // max starts at zero.
        double min_note = examWithNotes.getExam().getMax_note(), average = 0.0;
        double sum = 0, max_note = 0, current_note;
        int students_non_evalues = 0;
        for (Map.Entry<String, MSStudentNote> entry : mapStudentNote.entrySet()) {
            current_note = entry.getValue().getNote();
            if (current_note < 0)
                students_non_evalues++;
            if (current_note >= 0) {
                if (current_note < min_note) {
                    min_note = current_note;
                }

                if (current_note > max_note)
                    max_note = current_note;

                sum += current_note;
            }
        }

        // A zero sum covers an empty map and the case where every note is negative, so in the else
        // branch at least one note is evaluated and the divisor is at least one. Notes that are
        // all zero also land here and show the same zeros.
        if (mapStudentNote.size() == 0 || sum == 0) {
            average = 0.0;
            min_note = max_note = 0.0;
        } else
            average = sum / (mapStudentNote.size() - students_non_evalues);

        examMinNoteTxt.setText(Double.toString(min_note));
        examMaxNoteTxt.setText(Double.toString(max_note));
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        String av = String.format(Locale.US, "%.2f", average).replace(",", ".");
        averageTxt.setText(context.getResources().getString(R.string.teacherNotesText19) + av
                + "/" + Double.toString(examWithNotes.getExam().getMax_note()));
    }

    /**
     * Second request of the chain, started from the exam reply; it asks for the class's students
     * using idClass and the login credential.
     */
    public void runStudentsService() {
        manager = MSServiceManager.getInstance();
        getStudentsService = new MSService();
        getStudentsService.addParam("id", loginCredential);
        getStudentsService.addParam("id_class", idClass);
        manager.runGetClassStudents(getStudentsService, TeacherNotesActivity.this);
    }

    /**
     * First request of the chain; its reply fills examWithNotes and then starts
     * runStudentsService. It also sets manager, which the note save method uses without setting
     * it.
     */
    public void runExamSevice() {
        manager = MSServiceManager.getInstance();
        getExamService = new MSService();
        getExamService.addParam("id", loginCredential);
        Log.d("loginCredential", "runExamSevice");

        getExamService.addParam("id_exam", id_exam);
        Log.d("id_exam", "runExamSevice: "+id_exam);
        manager.runGetExam(getExamService, TeacherNotesActivity.this);
    }

    /**
     * Sends one student's note and comment. Each note edit is stored per request so that
     * onServiceSuccess can tell which student the reply belongs to. A comment-only
     * save with no typed note sends INVALID_NOTE, so the student still counts as not evaluated.
     */
    public void runInsertOrUpdateNoteService(boolean isUpdated, String comment, boolean sendComment) {
        insertOrUpdateNoteService = new MSService();
        currentStudentNote = new MSStudentNote();
        currentStudentNote.setId(loginCredential);
        currentStudentNote.setId_exam(id_exam);
        currentStudentNote.setId_student(student_id);
        idStudentSent = student_id;
        isNoteUpdated = isUpdated;
        // A null studentNote leaves the note unset on the request object unless the comment branch
        // below sets the marker.
        if (studentNote != null) {
            currentStudentNote.setNote(studentNote);
        }

        if (sendComment && comment != null) {
            if (studentNote == null)
                currentStudentNote.setNote(INVALID_NOTE);
            currentStudentNote.setComment(comment);
            if (commentReadOnlyTxt != null)
                commentReadOnlyTxt.setText(comment);
        }

        // Comment-only saves from the dialog pass isUpdated false and are not recorded, so their
        // success reply leaves mapStudentNote and the counters unchanged.
        if (isUpdated)
            pendingNoteSaves.put(insertOrUpdateNoteService, currentStudentNote);
        // manager here is the instance set by the earlier exam and students requests.
        manager.runInsertOrUpdateNoteService(insertOrUpdateNoteService, TeacherNotesActivity.this, currentStudentNote);
    }

    /**
     * Asks the server to validate the exam; with for_parents true it also sets send_to_parents to
     * "1". The entity id is read from clickedClass. The reply is handled in onServiceSuccess,
     * which shows the result and closes the screen.
     */
    public void runValidateExamService(boolean for_parents) {
        manager = MSServiceManager.getInstance();
        validateExamService = new MSService();
        MSExam exm = new MSExam();
        exm.setId(loginCredential);
        exm.setId_entity(clickedClass.getId_entity());
        exm.setId_exam(id_exam);
        if (for_parents)
            exm.setSend_to_parents("1");
        validateExamService.addParam("id_exam", id_exam);
        manager.runValidateExam(validateExamService, TeacherNotesActivity.this, exm);
    }

    @Override
    public void onServiceStarted(MSService service) {
        // Note saves run without beginLoading, so the list stays usable while grading.
        if (service != insertOrUpdateNoteService)
            beginLoading();
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        // Students reply: the header and note map are built first, because the adapter and the
        // counter below read mapStudentNote.
        if (service == getStudentsService) {
            finishLoading();
            renderComponents();
            students = (List<MSStudentWithParents>) (List<?>) data;
            notes_listView = (ListView) findViewById(R.id.notes_listView);
            final float scale = getResources().getDisplayMetrics().density;
            // Sizes the list to hold every row at 81dp each: 10 students at density 2.0 give 1620
            // px. With all rows laid out, getChildAt(position) in showDialog, changeNote and
            // validateExam finds the row for that position, as long as each row fits its 81dp.
            int dpHeightInPx = (int) (students.size() * 81 * scale);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);

            notes_listView.setLayoutParams(layoutParams);
            teacherNotesAdapter = new TeacherNotesAdapter(context, students, mapStudentNote);
            notes_listView.setAdapter(teacherNotesAdapter);

            // The click listener only remembers the tapped row's note field.
            notes_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    notesTxt = (EditText) view.findViewById(R.id.notesTxt);

                }
            });
            // Any stored entry counts as graded here, including one whose note is negative.
            leftStudentsCount = students.size() - mapStudentNote.size();
            studentsCountTxt.setText(getResources().getString(R.string.teacherNotesText14) + " " + Integer.toString(leftStudentsCount));

        } else if (service == insertOrUpdateNoteService || pendingNoteSaves.containsKey(service)) {
            // remove both fetches and clears the entry; null means a save that was not recorded,
            // such as a comment-only save.
            MSStudentNote savedNote = pendingNoteSaves.remove(service);
            if (savedNote != null) {
                // The sent note replaces the stored one, so the adapter shows it on redraw and the
                // statistics include it.
                mapStudentNote.put(savedNote.getId_student(), savedNote);
                leftStudentsCount = students.size() - mapStudentNote.size();
                studentsCountTxt.setText(getResources().getString(R.string.teacherNotesText14) + " " + Integer.toString(leftStudentsCount));
                calculate();
            }
        } else if (service == validateExamService) {
            finishLoading();
            String msg = "";
            // validated 1 means validated and 2 means validated and sent; any other value or an
            // empty reply leaves the message empty. OK closes the screen in every case.
            List<MSExam> exams = (List<MSExam>) (List<?>) data;
            if (exams != null && exams.size() != 0) {
                MSExam validExam = exams.get(0);
                if (validExam.getValidated() == 1)
                    msg = getResources().getString(R.string.examValidated);
                else if (validExam.getValidated() == 2)
                    msg = getResources().getString(R.string.examValidatedAndSent);
            }

            Runnable ok = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
        } else if (service == getExamService) {
            finishLoading();
            // Only the first exam of the reply is used; an empty reply ends the chain with loading
            // finished and nothing built.
            List<MSExamWithStudentsNote> lisExamWithNotes = (List<MSExamWithStudentsNote>) (List<?>) data;
            if (lisExamWithNotes != null && lisExamWithNotes.size() != 0 && isInternetAvailable(context)) {
                examWithNotes = lisExamWithNotes.get(0);
                runStudentsService();
            }
        }

    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // Every failure clears loading, including note saves that never began it.
        finishLoading();
        // Only the latest note save matches here. Its dialog's OK restarts this screen with just
        // the class and exam extras, so the new instance takes the clickedClass branch of onCreate
        // and reloads the notes from the server.
        if (service == insertOrUpdateNoteService) {
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                    finish();
                    Intent intent = new Intent(TeacherNotesActivity.this.context, TeacherNotesActivity.class);
                    intent.putExtra("CLASS", clickedClass);
                    intent.putExtra("exam", examWithNotes);
                    startActivity(intent);
                }
            };
            String msg = getResources().getString(R.string.teacherNotesText20);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        } else {
            // Any other failure shows the request's error message with an OK that does nothing.
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };
            String msg = error.getMessage();
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        }

    }

    /**
     * Fills the exam header, sets the status views and buttons from the validation flags, then
     * rebuilds mapStudentNote from examWithNotes and runs calculate. It runs from the students
     * reply, before the adapter is created.
     */
    private void renderComponents() {

        // Returning false lets the touch continue to child views after the keyboard is hidden.
        findViewById(R.id.notes_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        TextView commentTxt, examTypeTxt, exam_name, examDateTxt, ratioTxt;
        ImageView inProgressImg, inProgressImg_arabic;
        Button validateExamBtn, sendExamBtn, editExamBtn;
        TextView inProgressTxt;

        commentTxt = (TextView) findViewById(R.id.commentTxt);
        commentTxt.setText(examWithNotes.getExam().getExam_comment());

        examTypeTxt = (TextView) findViewById(R.id.examTypeTxt);
        // Languages other than en, ar and fr leave the type text as the layout set it.
        if (Locale.getDefault().getLanguage().equals("en"))
            examTypeTxt.setText(examWithNotes.getExam().getType());
        else if (Locale.getDefault().getLanguage().equals("ar"))
            examTypeTxt.setText(examWithNotes.getExam().getType_ar());
        else if (Locale.getDefault().getLanguage().equals("fr"))
            examTypeTxt.setText(examWithNotes.getExam().getType_fr());

        // The colour is looked up by exam type id in Constants.MAP_COLOR_EXAM.
        examTypeTxt.setBackgroundColor(ContextCompat.getColor(context, Constants.MAP_COLOR_EXAM.get(examWithNotes.getExam().getId_exam_type())));


        exam_name = (TextView) findViewById(R.id.exam_name);
        exam_name.setText(examWithNotes.getExam().getExam());
        setTextStyle(exam_name, "fonts/Montserrat-Bold.otf");

        examDateTxt = (TextView) findViewById(R.id.examDateTxt);

        // Month names follow the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
        String examDate = sdf.format(examWithNotes.getExam().getDay());
        examDateTxt.setText(examDate);

        ratioTxt = (TextView) findViewById(R.id.ratioTxt);
        // A negative ratio is shown as a blank.
        if (examWithNotes.getExam().getRatio() < 0)
            ratioTxt.setText(" ");
        else
            ratioTxt.setText(examWithNotes.getExam().getRatio() + "%");

        inProgressTxt = (TextView) findViewById(R.id.inProgressTxt);
        inProgressImg_arabic = (ImageView) findViewById(R.id.inProgressImg_arabic);
        inProgressImg = (ImageView) findViewById(R.id.inProgressImg);
        validateExamBtn = (Button) findViewById(R.id.validateExamBtn);
        sendExamBtn = (Button) findViewById(R.id.sendExamBtn);
        editExamBtn = (Button) findViewById(R.id.editExamBtn);

        studentsCountTxt = (TextView) findViewById(R.id.studentsCountTxt);

        // The Arabic corner image is used only for Arabic above Jelly Bean; everything else gets
        // the default one.
        if (Locale.getDefault().getLanguage().equals("ar") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            inProgressImg_arabic.setVisibility(View.VISIBLE);
        } else {
            inProgressImg.setVisibility(View.VISIBLE);
        }


        // Neither flag set means in progress: validate and edit are shown and sending is hidden.
        // Otherwise validate, edit and the remaining-students counter are hidden, and the send
        // button shows only while the exam is validated but not yet sent.
        if (!examWithNotes.getExam().isValidated() && !examWithNotes.getExam().isValidatedAndSent()) {
            inProgressTxt.setText(getResources().getString(R.string.teacherNotesText13));
            inProgressTxt.setTextColor(ContextCompat.getColor(this, R.color.red));
            validateExamBtn.setVisibility(View.VISIBLE);
            sendExamBtn.setVisibility(View.GONE);
            editExamBtn.setVisibility(View.VISIBLE);
            setDrawableBackground(validateExamBtn, R.color.darkGray, R.color.darkGray, 10);

        } else {

            validateExamBtn.setVisibility(View.GONE);
            studentsCountTxt.setVisibility(View.INVISIBLE);
            editExamBtn.setVisibility(View.INVISIBLE);

            if (examWithNotes.getExam().isValidated()) {
                inProgressTxt.setText(getResources().getString(R.string.teacherNotesText15));
                inProgressTxt.setTextColor(ContextCompat.getColor(this, R.color.darkGold));
                sendExamBtn.setVisibility(View.VISIBLE);
                inProgressImg.setBackground(context.getResources().getDrawable(R.drawable.top_validated_corner_triangle));
                inProgressImg_arabic.setBackground(context.getResources().getDrawable(R.drawable.left_validated_corner_triangle));

            } else if (examWithNotes.getExam().isValidatedAndSent()) {
                inProgressTxt.setText(getResources().getString(R.string.examSent));
                inProgressTxt.setTextColor(ContextCompat.getColor(this, R.color.magenta));
                sendExamBtn.setVisibility(View.GONE);
                inProgressImg.setBackground(context.getResources().getDrawable(R.drawable.top_sent_corner_triangle));
                inProgressImg_arabic.setBackground(context.getResources().getDrawable(R.drawable.left_sent_corner_triangle));
            }
        }

        // A new map is made on each call, so entries from an earlier build do not carry over.
        // Notes with no student id are skipped, though notesCount still counts them.
        mapStudentNote = new HashMap<String, MSStudentNote>();
        List<MSStudentNote> msStudentNotes = examWithNotes.getNotes();
        notesCount = msStudentNotes.size();

        for (MSStudentNote msStudentNote : msStudentNotes) {
            if (msStudentNote.getId_student() != null)
                mapStudentNote.put(msStudentNote.getId_student(), msStudentNote);
        }

        examMinNoteTxt = (TextView) findViewById(R.id.examMinNoteTxt);
        examMaxNoteTxt = (TextView) findViewById(R.id.examMaxNoteTxt);
        averageTxt = (TextView) findViewById(R.id.averageTxt);
        if (Locale.getDefault().getLanguage().equals("ar")) {
            examMaxNoteTxt.setPadding(0, 0, 30, 0);
        }
        calculate();
    }

    /**
     * Hands the class and exam to the exam editor and closes this screen.
     */
    public void editExam(View v) {
        Intent intent = new Intent(context, TeacherNewExamActivity.class);
        intent.putExtra("CLASS", clickedClass);
        intent.putExtra("exam", examWithNotes);
        startActivity(intent);
        finish();
    }


    /**
     * Finds the row that holds the clicked view through its parent and keeps that row's note field
     * and comment button in fields.
     */
    public void changeNote(View v) {
        View view;
        ListView notes_listView = (ListView) findViewById(R.id.notes_listView);
        int position = notes_listView.getPositionForView((View) v.getParent());

        view = notes_listView.getChildAt(position);
        notesTxt = (EditText) view.findViewById(R.id.notesTxt);
        commentsBtn = (Button) view.findViewById(R.id.commentsBtn);

    }

    /**
     * Opens the comment dialog for the row of the clicked view, filled with the row's current
     * comment. On OK it reads the row's note field and saves the note and comment together through
     * runInsertOrUpdateNoteService.
     */
    public void showDialog(View v) {

        View view;
        ListView notes_listView = (ListView) findViewById(R.id.notes_listView);
        final int position = notes_listView.getPositionForView((View) v.getParent());

        view = notes_listView.getChildAt(position);
        notesTxt = (EditText) view.findViewById(R.id.notesTxt);
        commentsBtn = (Button) view.findViewById(R.id.commentsBtn);
        commentReadOnlyTxt = (TextView) view.findViewById(R.id.commentTxt);

        //Call dialog and set the comment
        View dialogView = getLayoutInflater().inflate(R.layout.comment_dialog, null);
        commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
        // position is the adapter index and also indexes students.
        student_id = students.get(position).getId_student();

        if (commentReadOnlyTxt.getText().length() != 0)
            commentEdittext.setText(commentReadOnlyTxt.getText().toString());

        Runnable ok = new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                String comment = getEmptyIfNull(commentEdittext.getText().toString());
                // Text that is not a number sends the stored note, as the focus listener puts
                // it back.
                if (!notesTxt.getText().toString().isEmpty()) {
                    try {
                        studentNote = Double.parseDouble(notesTxt.getText().toString());
                    } catch (NumberFormatException e) {
                        MSStudentNote stored = mapStudentNote.get(students.get(position).getId_student());
                        studentNote = stored == null ? null : stored.getNote();
                    }
                } else
                    studentNote = null;

                // An empty note field left studentNote null, which the save turns into
                // INVALID_NOTE because a comment is sent.
                if (isInternetAvailable(context)) {
                    // student_id is shared with the note focus listener, which can change it while
                    // the dialog is open, so it is set again from position just before sending.
                    student_id = students.get(position).getId_student();
                    runInsertOrUpdateNoteService(false, comment, true);
                }
            }
        };

        String msg = getResources().getString(R.string.teacherEvalText7) + students.get(position).getFirstPlusLastName();
        showCustomDialog(dialogView, msg, ok);
    }

    /**
     * Makes sure the comment string is never null.
     */
    private String getEmptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Asks for confirmation, then validates the exam with the send-to-parents flag.
     */
    public void sendExam(View v) {

        Runnable ok1 = new Runnable() {
            @Override
            public void run() {
                runValidateExamService(true);
            }
        };
        String msg = getResources().getString(R.string.messageSentToParents);
        View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
        showTwoBtnsDialog(dialogView, msg, ok1, Constants.INFO_DIALOG);
    }

    /**
     * Checks that every student has a stored note and, if so, offers validation; otherwise shows a
     * message asking for the missing notes.
     */
    public void validateExam(View v) {

        View row;
        EditText noteText;
        //Check if all notes is filled
        if (students.size() != mapStudentNote.size()) {
            // When notes are missing, moves focus from each row's note field to its hidden
            // edt_thief field so the focus-loss listener saves any typed note. The loop stops at
            // the first row with an empty note field.
            for (int i = 0; i < notes_listView.getCount(); i++) {
                row = notes_listView.getChildAt(i);
                noteText = (EditText) row.findViewById(R.id.notesTxt);
                EditText focusTxt = (EditText) row.findViewById(R.id.edt_thief);
                noteText.clearFocus();
                focusTxt.requestFocus();
                if (noteText.getText().toString().isEmpty())
                    break;
            }
        }

        boolean allNotesFilled;
        // leftStudentsCount changes only in onServiceSuccess, so saves started by the loop above
        // count only once their replies arrive.
        if (leftStudentsCount == 0) {
            allNotesFilled = true;
        } else {
            allNotesFilled = false;
        }

        if (allNotesFilled && isInternetAvailable(context)) {
            // Supervisors get a single confirmation that validates and sends; other roles choose
            // between validate only (ok1) and validate and send (ok2).
            if (teacherOrParent != null && teacherOrParent.equals("supervisor")) {

                Runnable ok1 = new Runnable() {
                    @Override
                    public void run() {
                        runValidateExamService(true);
                    }
                };
                String msg = getResources().getString(R.string.teacherNotesText16);
                View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                showTwoBtnsDialog(dialogView, msg, ok1, Constants.INFO_DIALOG);

            } else {

                Runnable ok1 = new Runnable() {
                    @Override
                    public void run() {
                        runValidateExamService(false);
                    }
                };
                Runnable ok2 = new Runnable() {
                    @Override
                    public void run() {
                        runValidateExamService(true);
                    }
                };
                String msg = getResources().getString(R.string.teacherNotesText16);
                View dialogView = getLayoutInflater().inflate(R.layout.three_buttons_dialog, null);
                Button ok1Btn = (Button) dialogView.findViewById(R.id.ok1Btn);
                ok1Btn.setText(getResources().getString(R.string.teacherNotesText24));
                Button ok2Btn = (Button) dialogView.findViewById(R.id.ok2Btn);
                ok2Btn.setText(getResources().getString(R.string.teacherNotesText25));
                showThreeBtnsDialog(dialogView, msg, ok1, ok2, Constants.INFO_DIALOG);
            }

        } else if (!allNotesFilled) {
            // Reached when notes are missing; when all are filled but there is no connection,
            // nothing is shown.
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };
            String msg = getResources().getString(R.string.teacherNotesText17);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
        }
    }


    /**
     * Builds one row per student with initials, name, note field and comment. It shares the
     * activity's mapStudentNote and, while the exam is open for editing, saves a note when its
     * field loses focus.
     */
    public class TeacherNotesAdapter extends ListDataAdapter {

        private Context context;
        Map<String, MSStudentNote> MAP_STUDENT_NOTE;
        List<MSStudentWithParents> students;

        public TeacherNotesAdapter(Context context, List<MSStudentWithParents> students, Map<String, MSStudentNote> MAP_STUDENT_NOTE) {
            this.context = context;
            this.students = students;
            this.MAP_STUDENT_NOTE = MAP_STUDENT_NOTE;
        }

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public MSStudentWithParents getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MSStudentWithParents student = getItem(position);
            final ViewHolder viewHolder;

            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Rows are recycled: a holder is created once for each inflated view and reused
            // through the tag.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.teacher_notes_adapter, null);
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
                ViewGroup viewGroup = (ViewGroup) convertView;
                setAllTextsStyle(viewGroup, "fonts/Montserrat-Light.otf");
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            setDrawableBackground(context, viewHolder.nameLettersTxt, R.color.lightGray, R.color.lightGray, 10);
            // Initials are the upper-cased first letters of the first and last names.
            viewHolder.nameLettersTxt.setText(Character.toString(student.getFirst_name().charAt(0)).toUpperCase() + Character.toString(student.getLast_name().charAt(0)).toUpperCase());
            viewHolder.nameTxt.setText(student.getFirstPlusLastName());
            setTextStyle(viewHolder.nameTxt, "fonts/Montserrat-Regular.otf");

            // A stored note shows its value and comment with a green border; a student with no
            // entry gets a "--" hint and a red border.
            if (MAP_STUDENT_NOTE.containsKey(student.getId_student())) {
                MSStudentNote msStudentNote = MAP_STUDENT_NOTE.get(student.getId_student());
                if (msStudentNote != null) {
                    viewHolder.notesTxt.setText(Double.toString(msStudentNote.getNote()));
                    viewHolder.commentTxt.setText(msStudentNote.getComment());
                    setDrawableBackground(context, viewHolder.notesTxt, R.color.white, R.color.darkGreen, 10);
                }
            } else {
                viewHolder.notesTxt.setHint("--");
                setDrawableBackground(context, viewHolder.notesTxt, R.color.white, R.color.red, 10);
            }

            // Validated or sent exams lock the row unless isValidatedExamEditable is set: the note
            // field cannot take focus and the comment button loses its click listener.
            if ((examWithNotes.getExam().isValidated() || examWithNotes.getExam().isValidatedAndSent()) && !examWithNotes.getExam().isValidatedExamEditable()) {
                viewHolder.notesTxt.setFocusable(false);
                viewHolder.commentsBtn.setOnClickListener(null);
            } else {
                viewHolder.notesTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // The position is found again from the field's parent because the holder
                        // may have been recycled for another row since the listener was set.
                        ListView notes_listView = (ListView) findViewById(R.id.notes_listView);
                        int position = notes_listView.getPositionForView((View) viewHolder.notesTxt.getParent());
                        Integer exam_max_note = examWithNotes.getExam().getMax_note();

                        if (!hasFocus) {
                            hideKeyboard();
                            String temp = "";
                            student_id = students.get(position).getId_student();
                            if (!viewHolder.notesTxt.getText().toString().isEmpty()) {
                                // Shows the typed number cut, not rounded, to two decimals with a
                                // dot separator: "15.678" displays as "15.67". The value sent is
                                // parsed from the raw text, so newNote is 15.678.
                                DecimalFormat formatter = new DecimalFormat("###.##");
                                formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                                formatter.setRoundingMode(RoundingMode.DOWN);
                                try {
                                    temp = formatter.format(Double.parseDouble(viewHolder.notesTxt.getText().toString()));
                                    newNote = Double.parseDouble(viewHolder.notesTxt.getText().toString());
                                } catch (NumberFormatException e) {
                                    temp = "";
                                    newNote = null;
                                }
                                viewHolder.notesTxt.setText(temp);
                                // Text that is not a number is replaced by the stored note, or
                                // left empty when there is none, and nothing is sent.
                                if (newNote == null) {
                                    MSStudentNote msStudentNote = MAP_STUDENT_NOTE.get(student_id);
                                    if (msStudentNote != null) {
                                        viewHolder.notesTxt.setText(Double.toString(msStudentNote.getNote()));
                                    }
                                } else if (newNote != null && newNote <= exam_max_note) {
                                    // A note up to the exam's max is saved with the student's
                                    // existing comment; isUpdated true records the request so its
                                    // reply updates the map and the counters.
                                    studentNote = newNote;
                                    setDrawableBackground(context, viewHolder.notesTxt, R.color.white, R.color.darkGreen, 10);
                                    String comment = null;
                                    if (mapStudentNote.get(student_id) != null) {
                                        comment = mapStudentNote.get(student_id).getComment();
                                    }
                                    runInsertOrUpdateNoteService(true, comment, false);
                                } else if (newNote > exam_max_note) {
                                    Runnable ok = new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    };
                                    String msg = getResources().getString(R.string.teacherNotesText21) + " " + exam_max_note;
                                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                                    showOneBtnDialog(context, dialogView, msg, ok, Constants.INFO_DIALOG);
                                }
                            }
                        }
                    }
                });
            }
            // Touching the row or the name hides the keyboard; returning false lets the touch pass
            // on.
            viewHolder.notes_row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });

            viewHolder.nameTxt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
            return convertView;
        }

        /**
         * Looks up the row's views once, so recycled rows skip findViewById.
         */
        private ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.nameLettersTxt = (TextView) v.findViewById(R.id.nameLettersTxt);
            holder.nameTxt = (TextView) v.findViewById(R.id.nameTxt);
            holder.notesTxt = (EditText) v.findViewById(R.id.notesTxt);
            holder.commentsBtn = (Button) v.findViewById(R.id.commentsBtn);
            holder.commentTxt = (TextView) v.findViewById(R.id.commentTxt);
            holder.notes_row = (RelativeLayout) v.findViewById(R.id.notes_row);
            holder.edtThief = (EditText) v.findViewById(R.id.edt_thief);
            return holder;
        }

        private class ViewHolder {
            public TextView nameLettersTxt;
            public TextView nameTxt;
            public EditText notesTxt;
            public Button commentsBtn;
            public TextView commentTxt;
            public RelativeLayout notes_row;
            public EditText edtThief;
        }
    }

}
