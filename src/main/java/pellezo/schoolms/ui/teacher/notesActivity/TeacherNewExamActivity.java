/*
 * Form that creates an exam for the class in the "CLASS" extra, or edits one when an "exam" extra
 * is passed. onCreate binds the views, shows today's date, then requests exam categories and exam
 * types. Each reply fills its spinner and, in edit mode, re-runs fillExam. fillExam selects the
 * old type and category, copies the old values into the fields, and remembers them as old* fields.
 * createExam builds an MSExam from the form, falling back to the old values for empty or unchanged
 * fields, and sets changeOccured when something differs. It checks the required fields, shows
 * dialogs when one is missing, and sends the request only when online and changed. A non-empty
 * insert reply opens TeacherNotesActivity for the returned exam and closes this screen.
 */
package pellezo.schoolms.ui.teacher.notesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.note.MSExam;
import pellezo.schoolms.model.note.MSExamCategory;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class TeacherNewExamActivity extends BaseActivity {

    Context context;

    /**
     * Non-null only in edit mode; its exam becomes oldExam once a spinner reply arrives.
     */
    MSExamWithStudentsNote examWithNotes;

    String loginCredential;

    MSServiceManager manager;

    /**
     * All three services are compared by reference in onServiceSuccess to route each reply.
     */
    MSService insertExamService;
    MSService getExamTypesService;
    MSService getCategoryTypesService;

    CalendarView calendar;
    /**
     * Stays null until the user picks a day. createExam then uses the old exam's day in edit mode,
     * or the current time in create mode.
     */
    Date calendarDate = null;
    /**
     * Toggled by changeDate and cleared by the layout touch listeners and by a day selection.
     */
    boolean calendarShown = false;

    Spinner categories_spinner;
    Spinner types_spinner;
    Button createExamBtn;

    TextView examDateTxt;
    EditText examMaxNoteTxt;
    EditText examRatioTxt;
    EditText examCommentTxt;
    EditText examNameTxt;

    boolean isPartial = false;
    boolean isExam = false;

    /**
     * Text of the selected type item, captured in createExam and compared with oldType.
     */
    String type;

    ArrayAdapter<MSExam> dataAdapter;
    ArrayAdapter<MSExamCategory> dataAdapterCategory;

    /**
     * Only ever assigned true, so after one detected change every later submit sends the request.
     */
    boolean changeOccured = false;

    /**
     * The old* values are filled by fillExam. In create mode they stay null or 0, and that affects
     * the "unchanged" checks in createExam.
     */
    MSExam oldExam;
    String oldType;
    String oldDate;
    int oldMaxNote;
    int oldRatio;
    String oldComment;
    String oldName;

    /**
     * Holds a category id, not a label, and is compared with the selected category's id.
     */
    String oldCategory;

    //Class selected
    MSClassWithEvaluations clickedClass;

    public TeacherNewExamActivity() {
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.teacher_new_exam_activity);
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.newExam_layout);
        setAllTextsStyle(mainLayout, "fonts/Montserrat-Regular.otf");

        Intent intent = getIntent();
        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
        // Its presence switches the screen into edit mode.
        examWithNotes = (MSExamWithStudentsNote) intent.getSerializableExtra("exam");

        loginCredential = getTeacherLoginCredential();
        // Views are bound here because the date text set just below needs examDateTxt.
        renderUI();

        // Pattern gives the day, the abbreviated month in the default locale and a four-digit
        // year. fillExam and the calendar listener use the same pattern.
        String df = "d MMM yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(df);
        Date date = new Date();
        String strDate = formatter.format(date);
        examDateTxt.setText(strDate);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.teacherNewExamText6) + "\n(" + clickedClass.getClass_room() + "-" + clickedClass.getModuleTag() + ")");
        setTextStyle(textTitle, "fonts/Montserrat-Light.otf");
        TextView textBack = (TextView) findViewById(R.id.back);
        setTextStyle(textBack, "fonts/Montserrat-Light.otf");

        CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView);
        // The calendar stays hidden until the date field's click handler, changeDate, shows it.
        calendarView.setVisibility(View.GONE);

        // The two replies may arrive in either order. Each one can trigger fillExam, so edit mode
        // is filled again once both spinners have items.
        getCategoryTypes();
        getExamTypes();
    }

    //Method to request the exam types
    public void getExamTypes() {
        // Unlike createExam, this request is sent without an internet check.
        manager = MSServiceManager.getInstance();
        getExamTypesService = new MSService();
        getExamTypesService.addParam("id", loginCredential);
        manager.runGetExamTypes(getExamTypesService, this);
    }

    //Method to request the exam categories
    public void getCategoryTypes() {
        manager = MSServiceManager.getInstance();
        getCategoryTypesService = new MSService();
        getCategoryTypesService.addParam("id", loginCredential);
        manager.runGetExamCategories(getCategoryTypesService, this);
    }

    //Method to instantiate the UI elements and display them in the Activity
    public void renderUI() {

        types_spinner = (Spinner) findViewById(R.id.types_spinner);
        categories_spinner = (Spinner) findViewById(R.id.categories_spinner);
        examDateTxt = (TextView) findViewById(R.id.examDateTxt);
        examMaxNoteTxt = (EditText) findViewById(R.id.examMaxNoteTxt);
        examRatioTxt = (EditText) findViewById(R.id.examRatioTxt);
        examCommentTxt = (EditText) findViewById(R.id.examCommentTxt);
        examNameTxt = (EditText) findViewById(R.id.examNameTxt);
        createExamBtn = (Button) findViewById(R.id.createExamBtn);

        // Must run after the findViewById calls above, because it styles the bound EditTexts and
        // button.
        setColors();

        // Touching the form background hides an open calendar and the keyboard. Returning false
        // leaves the touch unconsumed for the view's normal handling.
        findViewById(R.id.newExamLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (calendarShown) {
                    // calendar is assigned only in changeDate, and calendarShown becomes true only
                    // there, so it is non-null here.
                    calendar.setVisibility(View.GONE);
                    calendarShown = false;
                }
                hideKeyboard();
                return false;
            }
        });

        findViewById(R.id.newExam_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (calendarShown) {
                    calendar.setVisibility(View.GONE);
                    calendarShown = false;
                }
                hideKeyboard();
                return false;
            }
        });

        Button createExamBtn = (Button) findViewById(R.id.createExamBtn);
        buttonEffect(createExamBtn);
    }

    //Method to fill the UI elements with the old values of the exam in case it's an update
    public void fillExam() {

        // Requires oldExam to be set, which onServiceSuccess does before calling it. A spinner
        // that has not loaded yet has count 0, so its selection is simply skipped on that pass.
        if (oldExam.getType() != null) {

            oldType = oldExam.getType();

            for (int i = 0; i < types_spinner.getCount(); i++) {

                MSExam exam = (MSExam) types_spinner.getItemAtPosition(i);

                // Matches on the base type field, before oldType is switched to a localized label
                // below.
                if (exam.getType().equals(oldType)) {
                    types_spinner.setSelection(i);
                    break;
                }

            }

            oldCategory = oldExam.getId_exam_category();
            for (int i = 0; i < categories_spinner.getCount(); i++) {

                MSExamCategory examCategory = (MSExamCategory) categories_spinner.getItemAtPosition(i);

                // The category is matched by id, so the label language does not matter.
                if (examCategory.getId_exam_category().equals(oldCategory)) {
                    categories_spinner.setSelection(i);
                    break;
                }

            }

            // Switches oldType to the label for the device language so createExam can compare it
            // with the selected item's text. For languages other than en, ar or fr it stays the
            // base type.
            if (Locale.getDefault().getLanguage().equals("en")) {
                oldType = oldExam.getType();
            } else if (Locale.getDefault().getLanguage().equals("ar")) {
                oldType = oldExam.getType_ar();
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                oldType = oldExam.getType_fr();
            }
        }

        // Only the shown text changes; calendarDate stays null, so createExam keeps the old day
        // unless a new one is picked.
        if (oldExam.getDay() != null) {
            String df = "d MMM yyyy";
            SimpleDateFormat formatter = new SimpleDateFormat(df);
            String strDate = formatter.format(oldExam.getDay());

            oldDate = strDate;
            examDateTxt.setText(strDate);
        }

        if (Integer.valueOf(oldExam.getMax_note()) != null) {
            // Stored so that createExam treats an untouched field as unchanged; for example, old
            // 20 with field text "20" is not flagged.
            oldMaxNote = oldExam.getMax_note();
            examMaxNoteTxt.setText(Integer.toString(oldExam.getMax_note()));
        }

        if (Integer.valueOf(oldExam.getRatio()) != null) {
            oldRatio = oldExam.getRatio();
            examRatioTxt.setText(Integer.toString(oldExam.getRatio()));
        }

        if (oldExam.getExam_comment() != null) {
            oldComment = oldExam.getExam_comment();
            examCommentTxt.setText(oldExam.getExam_comment());
        }

        if (oldExam.getExam() != null) {
            oldName = oldExam.getExam();
            examNameTxt.setText(oldExam.getExam());
        }

        // Relabels the submit button for the edit case.
        createExamBtn.setText(R.string.teacherNewExamText7);
    }

    //Method to set the colors of the elements of the page
    public void setColors() {

        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
        setDrawableBackground(nameLayout, R.color.white, R.color.headerGray, 10);
        setDrawableBackground(examNameTxt, R.color.white, R.color.darkGray, 10);

        RelativeLayout typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
        setDrawableBackground(typeLayout, R.color.white, R.color.headerGray, 10);

        RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.categoryLayout);
        setDrawableBackground(categoryLayout, R.color.white, R.color.headerGray, 10);

        RelativeLayout dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
        setDrawableBackground(dateLayout, R.color.white, R.color.headerGray, 10);

        RelativeLayout maxNoteLayout = (RelativeLayout) findViewById(R.id.maxNoteLayout);
        setDrawableBackground(maxNoteLayout, R.color.white, R.color.headerGray, 10);
        setDrawableBackground(examMaxNoteTxt, R.color.white, R.color.darkGray, 10);

        RelativeLayout ratioLayout = (RelativeLayout) findViewById(R.id.ratioLayout);
        setDrawableBackground(ratioLayout, R.color.white, R.color.headerGray, 10);
        setDrawableBackground(examRatioTxt, R.color.white, R.color.darkGray, 10);

        RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        setDrawableBackground(commentLayout, R.color.white, R.color.headerGray, 10);
        setDrawableBackground(examCommentTxt, R.color.white, R.color.darkGray, 10);

        setDrawableBackground(createExamBtn, R.color.darkGray, R.color.darkGray, 10);
    }

    //Method to switch the state (visible or not) of the calendar on screen when the date field is clicked
    public void changeDate(View view) {

        hideKeyboard();

        calendar = (CalendarView) findViewById(R.id.calendarView);
        // Each opening registers a fresh listener. Picking a day stores the date, updates the text
        // and closes the calendar.
        if (calendarShown == false) {
            calendar.setVisibility(View.VISIBLE);
            calendarShown = true;

            calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                    TextView dateTxt = (TextView) findViewById(R.id.examDateTxt);

                    String df = "d MMM yyyy";
                    SimpleDateFormat formatter = new SimpleDateFormat(df);
                    // CalendarView months are zero-based like GregorianCalendar's, so month 0 with
                    // day 15 gives the 15th of January at local midnight.
                    calendarDate = new GregorianCalendar(year, month, dayOfMonth).getTime();
                    String strDate = formatter.format(calendarDate);

                    dateTxt.setText(strDate);

                    calendar.setVisibility(View.GONE);
                    calendarShown = false;
                }
            });
        } else if (calendarShown == true) {
            calendar.setVisibility(View.GONE);
            calendarShown = false;
        }
    }

    //Method to create or update an exam
    public boolean createExam(View view) {

        // Returns false when a spinner has no selection or a required field is empty. Otherwise it
        // returns true, even when nothing is sent because the device is offline or no change was
        // found.
        MSExam exam = new MSExam();

        // The id field carries the teacher credential, not the exam id.
        exam.setId(loginCredential);

        exam.setId_entity(clickedClass.getId_entity());

        EditText examNameTxt = (EditText) findViewById(R.id.examNameTxt);
        // New non-empty text that differs from oldName is sent and flagged. In edit mode an empty
        // or equal field resends oldName, and in create mode the name is left unset.
        if (examNameTxt.getText().toString().isEmpty()==false && !examNameTxt.getText().toString().equals(oldName)) {
            exam.setName(examNameTxt.getText().toString());
            changeOccured = true;
        } else if (oldExam != null)
            exam.setName(oldName);

        // Any picked day counts as a change, even if it equals the old day.
        if (calendarDate == null) {
            if (oldExam != null)
                exam.setDate_value(new Date(this.oldExam.getDay().getTime()));
            else
                exam.setDate_value(new Date());
        } else if (calendarDate != null) {
            changeOccured = true;
            exam.setDate_value(new Date(calendarDate.getTime()));
        }

        // Nothing is sent while a spinner has no selected item, for example before the types or
        // categories have loaded.
        if (types_spinner.getSelectedItem() == null || categories_spinner.getSelectedItem() == null)
            return false;

        // Relies on the selected MSExam's toString for the comparison with oldType.
        type = types_spinner.getSelectedItem().toString();

        // A type change is counted only in edit mode.
        if (oldExam != null && !type.equals(oldType)) {
            changeOccured = true;
        }

        MSExam examType = (MSExam) types_spinner.getSelectedItem();
        exam.setId_exam_type(examType.getId_exam_type());

        String category_id = ((MSExamCategory)categories_spinner.getSelectedItem()).getId_exam_category();

        // In create mode oldCategory is null, so any selected category flags a change.
        if (!category_id.equals(oldCategory)) {
            changeOccured = true;
        }

        exam.setId_exam_category(category_id);

        EditText examMaxNoteTxt = (EditText) findViewById(R.id.examMaxNoteTxt);
        // In create mode oldMaxNote is 0. Typing "0" therefore matches Integer.toString(0), and
        // because oldExam is null the max note is left unset.
        if (examMaxNoteTxt.getText().toString().isEmpty()==false && !examMaxNoteTxt.getText().toString().equals(Integer.toString(oldMaxNote))) {
            exam.setMax_note(Integer.parseInt(examMaxNoteTxt.getText().toString()));
            changeOccured = true;
        } else if (oldExam != null)
            exam.setMax_note(oldMaxNote);

        EditText examRatioTxt = (EditText) findViewById(R.id.examRatioTxt);
        // Same rule as the max note: in create mode a ratio of "0" is treated as unchanged and not
        // set.
        if (examRatioTxt.getText().toString().isEmpty()==false && !examRatioTxt.getText().toString().equals(Integer.toString(oldRatio))) {
            exam.setRatio(Integer.parseInt(examRatioTxt.getText().toString()));
            changeOccured = true;
        } else if (oldExam != null)
            exam.setRatio(oldRatio);

        EditText examCommentTxt = (EditText) findViewById(R.id.examCommentTxt);
        if (examCommentTxt.getText().toString().isEmpty()==false && !examCommentTxt.getText().toString().equals(oldComment)) {
            exam.setExam_comment(examCommentTxt.getText().toString());
            changeOccured = true;
        } else if (oldExam != null)
            exam.setExam_comment(oldComment);

        // Only edit mode carries the existing exam id in the request.
        if (oldExam != null)
            exam.setId_exam(oldExam.getId_exam());

        // Name, type, date text and max note are required; ratio and comment may stay empty.
        if (examNameTxt.getText().toString().isEmpty() || type == null || examDateTxt.getText().length() == 0 || examMaxNoteTxt.getText().toString().isEmpty()) {

            // The info dialog needs a callback; this one does nothing when it is dismissed.
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };

            // Only the first missing field is reported, checked in the order name, type, max note.
            if (examNameTxt.getText().toString().isEmpty()) {

                String msg = getResources().getString(R.string.teacherNewExamText13);

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                return false;

            } else if (type == null) {

                String msg = getResources().getString(R.string.teacherNewExamText8);

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                return false;

            } else if (examMaxNoteTxt.getText().toString().isEmpty()) {

                String msg = getResources().getString(R.string.teacherNewExamText9);

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                return false;
            }
        } else {
            // Offline, nothing is sent and no dialog is shown.
            if (isInternetAvailable(context)) {

                manager = MSServiceManager.getInstance();
                insertExamService = new MSService();

                // Submitting an edit with nothing changed sends no request and the screen stays
                // open.
                if (changeOccured && type != null && examDateTxt.getText().length() != 0 && examMaxNoteTxt.getText().toString().isEmpty()==false)
                    manager.runInsertOrUpdateExamService(insertExamService, this, exam);
            }
        }

        return true;
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> objects, Response r) {

        // finishLoading is also called at the end, so both the early and the late path end the
        // loading state.
        finishLoading();

        boolean fill = false;

        if (service == insertExamService) {
            List<MSExam> examsList = (List<MSExam>) (List<?>) objects;
            // An empty or null insert reply leaves the screen open.
            if (examsList != null && examsList.size() != 0) {
                MSExam exam = examsList.get(0);
                backToNoteActivity(exam);
                finish();
            }
        } else if (service == getExamTypesService) {
            List<MSExam> examTypesList = (List<MSExam>) (List<?>) objects;
            List<String> list = new ArrayList<>();

            for (MSExam examType : examTypesList) {

                if (Locale.getDefault().getLanguage().equals("en")) {
                    list.add(examType.getType());
                } else if (Locale.getDefault().getLanguage().equals("ar")) {
                    list.add(examType.getType_ar());
                } else if (Locale.getDefault().getLanguage().equals("fr")) {
                    list.add(examType.getType_fr());
                }
            }

            // The adapter holds MSExam objects, so the spinner shows their toString and
            // getSelectedItem returns the MSExam that createExam casts.
            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, examTypesList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types_spinner.setAdapter(dataAdapter);
            fill = true;
        } else if(service == getCategoryTypesService) {

            List<MSExamCategory> examCategoriesList = (List<MSExamCategory>) (List<?>) objects;
            List<String> list = new ArrayList<>();

            for (MSExamCategory examCategory : examCategoriesList) {
                list.add(examCategory.getName());
            }

            // Holds MSExamCategory objects, so createExam can read the id of the selected item.
            dataAdapterCategory = new ArrayAdapter<MSExamCategory>(this, android.R.layout.simple_spinner_item, examCategoriesList);
            dataAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            categories_spinner.setAdapter(dataAdapterCategory);

            fill = true;
        }

        // Only the type and category replies set fill. In edit mode this copies the old exam again
        // after each reply, so the reply that arrives second sees both spinners populated.
        if (fill && examWithNotes != null) {
            this.oldExam = examWithNotes.getExam();
            fillExam();
        }

        finishLoading();
    }

    @Override
    public void back(View view) {
        // In edit mode it returns to the notes of the exam being edited; in create mode it only
        // closes.
        if (oldExam != null)
            backToNoteActivity(this.oldExam);
        finish();
    }

    //Method to open TeacherNotesActivity for the given exam
    private void backToNoteActivity(MSExam exam){
        Intent intent = new Intent(this, TeacherNotesActivity.class);
        intent.putExtra("idExam",exam.getId_exam());
        intent.putExtra("CLASS", clickedClass);
        startActivity(intent);
    }
}
