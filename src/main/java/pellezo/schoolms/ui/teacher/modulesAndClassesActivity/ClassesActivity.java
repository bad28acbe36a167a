/*
 * Lists the classes of the passed-in teacher, plus a second panel with the absences recorded on a
 * chosen day; switchBetweenScreens toggles between the two. onCreate reads role,
 * adminAsSupervisor, target activity and teacher from the launching intent, fills the class list
 * through ClassesAdapter and at once requests today's absences. changeDate lets the user pick
 * another day and repeats that request. Message buttons store the tapped class in
 * classWithEvaluations, then either show a parents dialog directly or a popup menu whose choice,
 * handled in onMenuItemClick, selects the dialog and the sendMessageTo* method.
 */
package pellezo.schoolms.ui.teacher.modulesAndClassesActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSAbsence;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.teacher.abscenceActivity.ClassesAbsenceAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class ClassesActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    Context context = this;
    Activity activity = this;
    ListView modules_classes_list,absents_list;
    /**
     * screenIndex 0 means the class list is shown and 1 means the absents panel is shown;
     * switchBetweenScreens keeps it in step with the title and visibilities.
     */
    int position,screenIndex = 0;
    Class activityToOpenLater;
    MSTeacherWithModulesAndClasses teacher;
    Boolean adminAsSupervisor;
    /**
     * Each request creates a new MSService and overwrites these fields, so onServiceSuccess can
     * match a reply to the latest request by identity.
     */
    MSService sendMsgService,getAbsentsService;
    MSServiceManager manager;
    String teacherOrParent;
    TextView textTitle;
    /**
     * Set by sendMsg from the tapped view's tag and read later by the dialog callbacks, so the
     * message goes to the class whose button was tapped last.
     */
    MSClassWithEvaluations classWithEvaluations;
    Date calendarDate = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modules_classes_activity);
        setAllTextsStyle((FrameLayout) findViewById(R.id.modules_classes_layout), "fonts/Montserrat-Light.otf");

        // extract values from intent
        Intent intent = getIntent();
        // A null role is possible, for example when the reports chooser opens this screen, and
        // sendMsg treats null like "coordinator".
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        Log.d("teacherOrParent classes","onCreate: "+teacherOrParent);
        adminAsSupervisor = intent.getBooleanExtra("adminAsSupervisor", false);
        position = intent.getIntExtra("position", 0);
        // The screen class the adapter opens after a class is picked; it is passed through as
        // given and may be null if the extra is missing.
        activityToOpenLater = (Class) intent.getSerializableExtra("ACTIVITY");
        teacher = (MSTeacherWithModulesAndClasses) intent.getSerializableExtra("TEACHER");

        // The "TEACHER" extra must be present, because getClasses is called on it with no null
        // check.
        List<MSClassWithEvaluations> classes = teacher.getClasses();
        textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(R.string.headerText6);
        Button switchBtn = (Button) findViewById(R.id.switchBtn);
        switchBtn.setVisibility(View.VISIBLE);
        // The calendar stays hidden until changeDate shows it.
        findViewById(R.id.calendarView).setVisibility(View.GONE);
        modules_classes_list = (ListView) findViewById(R.id.modules_classes_list);
        ClassesAdapter adapter = new ClassesAdapter(activity, classes, activityToOpenLater,teacher);
        modules_classes_list.setAdapter(adapter);

        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        // The label uses the device's default locale for day and month names, while the request
        // below uses Locale.US so the digits are always ASCII.
        String currentDate = new SimpleDateFormat("EEE, dd MMMM yyyy").format(new Date());
        dateTxt.setText(currentDate);

        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Absences are fetched at once for today, in the form yyyy-MM-dd.
        getAllAbsentsOnSpecificDay(date);
    }

    public void sendMsg(View v){
        // The tapped view's tag must hold an MSClassWithEvaluations, otherwise this cast throws.
        classWithEvaluations = (MSClassWithEvaluations) v.getTag();

        // Coordinators and callers with no role can only write to parents; every other role gets a
        // menu to choose parents or teachers.
        if (teacherOrParent == null || teacherOrParent.equals("coordinator")){
            View dialogView = getLayoutInflater().inflate(R.layout.comment_dialog, null);
            final EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
            Runnable ok = new Runnable() {
                public void run() {
                    hideKeyboard();
                    // An empty comment shows the addMsg error dialog instead of sending; without
                    // internet nothing is sent either.
                    if (!commentEdittext.getText().toString().isEmpty()) {
                        if (isInternetAvailable(context)) {
                            sendMessageToParents(null, commentEdittext.getText().toString(),classWithEvaluations.getId_class());
                        }
                    } else {
                        Runnable ok = new Runnable() {
                            public void run() {
                            }
                        };
                        String msg = getResources().getString(R.string.addMsg);
                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
                    }
                }
            };
            String msg = getResources().getString(R.string.sendMsgToParents);
            showCustomDialog(dialogView, msg, ok);
        } else {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.send_msg_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

    }

    /**
     * The sender id is the teacher login credential. The title is set only on the admin route; for
     * the normal parents route it is never set, which is why callers pass null there.
     */
    public void sendMessageToParents(String title,String message,String classId){
        String loginCredential = getTeacherLoginCredential();
        manager = MSServiceManager.getInstance();
        sendMsgService = new MSService();
        MSNew msg = new MSNew();
        msg.setId(loginCredential);
        msg.setMessage(message);
        msg.setId_class(classId);
        // adminAsSupervisor chooses the admin-to-class endpoint over the parents endpoint.
        if (adminAsSupervisor){
            msg.setTitle(title);
            manager.runAddMsgToClassFromAdminService(sendMsgService, this, msg);
        } else {
            manager.runAddMsgToParentsService(sendMsgService, this, msg);
        }
    }

    /**
     * Unlike the parents message, a teacher message always carries a title, and the route is admin
     * or supervisor according to adminAsSupervisor.
     */
    public void sendMessageToTeachers(String title,String message,String classId){
        String loginCredential = getTeacherLoginCredential();
        manager = MSServiceManager.getInstance();
        sendMsgService = new MSService();
        MSNew msg = new MSNew();
        msg.setId(loginCredential);
        msg.setMessage(message);
        msg.setId_class(classId);
        msg.setTitle(title);
        if (adminAsSupervisor){
            manager.runAddMsgToTeachersFromAdminService(sendMsgService, this, msg);
        } else {
            manager.runAddMsgToTeachersFromSupervisorService(sendMsgService, this, msg);
        }
    }

    /**
     * Without internet no request is made, and the absents panel keeps whatever it showed before.
     */
    public void getAllAbsentsOnSpecificDay(String date){
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            // A new service object per request means that a reply to an older date no longer
            // matches getAbsentsService and is not rendered.
            getAbsentsService = new MSService(0);
            getAbsentsService.addParam("id", getTeacherLoginCredential());
            getAbsentsService.addParam("date", date);
            manager.runGetAllAbsents(getAbsentsService, this);
        }
    }

    public void switchBetweenScreens(View v){
        LinearLayout absents_layout = (LinearLayout) findViewById(R.id.absents_layout);
        // Switches title and visible panel together so that screenIndex, title and panel always
        // agree.
        if (screenIndex == 0){
            screenIndex = 1;
            textTitle.setText(R.string.absents);
            modules_classes_list.setVisibility(View.GONE);
            absents_layout.setVisibility(View.VISIBLE);
        } else {
            screenIndex = 0;
            textTitle.setText(R.string.headerText6);
            modules_classes_list.setVisibility(View.VISIBLE);
            absents_layout.setVisibility(View.GONE);
        }
    }

    public void changeDate(View v){
        hideKeyboard();
        final CalendarView calendar = (CalendarView) findViewById(R.id.calendarView);
        // Acts as a toggle: a hidden or invisible calendar is shown, and a visible one is hidden.
        if (calendar.getVisibility() == View.GONE || calendar.getVisibility() == View.INVISIBLE){
            calendar.setVisibility(View.VISIBLE);
            // The listener is attached again each time the calendar opens, replacing the previous
            // one.
            calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month,
                                                int day) {
                    TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");
                    // CalendarView and GregorianCalendar both count months from 0, so month 0 is
                    // January and is formatted as "01" in the request date below.
                    calendarDate = new GregorianCalendar(year, month, day).getTime();
                    String selectedDate = formatter.format(calendarDate);
                    dateTxt.setText(selectedDate);
                    // Same request format as in onCreate, so picking a day replaces the list with
                    // that day's absences.
                    String dateParams = new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(calendarDate);
                    getAllAbsentsOnSpecificDay(dateParams);
                    // Hiding the calendar after a pick means the next changeDate call opens it
                    // again.
                    calendar.setVisibility(View.GONE);
                }
            });
        } else if (calendar.getVisibility() == View.VISIBLE){
            calendar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, retrofit.client.Response response) {
        // Loading ends for every reply, including message sends, which need no further handling
        // here.
        finishLoading();
        // Only the latest absences request is rendered; replies from sendMsgService and from older
        // absence requests stop here.
        if (service == getAbsentsService){
            List<MSAbsence> absences = (List<MSAbsence>) (List) data;
            absents_list =(ListView) findViewById(R.id.absents_list);
            TextView noAbsentsTxt = (TextView) findViewById(R.id.noAbsentsTxt);
            // A null or empty result hides the list and shows the "no absents" text instead.
            if (absences == null || absences.size() == 0) {
                absents_list.setVisibility(View.GONE);
                noAbsentsTxt.setVisibility(View.VISIBLE);
                return;
            }
            absents_list.setVisibility(View.VISIBLE);
            noAbsentsTxt.setVisibility(View.GONE);
            // A new adapter replaces the previous day's list.
            ClassesAbsenceAdapter adapter = new ClassesAbsenceAdapter(context,absences);
            absents_list.setAdapter(adapter);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The menu is shown only when sendMsg took the popup branch, which has already stored
            // classWithEvaluations.
            case R.id.msgToStudents:
                // The admin route needs both title and content, because sendMessageToParents sends
                // the title only on that route; other roles write content only.
                if (adminAsSupervisor){
                    View dialogView = getLayoutInflater().inflate(R.layout.title_content_dialog, null);
                    final EditText titleEditText = (EditText) dialogView.findViewById(R.id.titleEditText);
                    final EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
                    Runnable ok = new Runnable() {
                        public void run() {
                            hideKeyboard();
                            // Both fields must be non-empty; if either is empty the beeforumText12
                            // error dialog is shown instead of sending.
                            if (!commentEdittext.getText().toString().isEmpty() && !titleEditText.getText().toString().isEmpty()) {
                                if (isInternetAvailable(context)) {
                                    sendMessageToParents(titleEditText.getText().toString(),commentEdittext.getText().toString(),classWithEvaluations.getId_class());
                                }
                            } else {
                                Runnable ok = new Runnable() {
                                    public void run() {
                                    }
                                };
                                String msg = getResources().getString(R.string.beeforumText12);
                                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                                showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
                            }
                        }
                    };
                    String msg = getResources().getString(R.string.sendMsgToParents);
                    showMessageDialog(dialogView,msg, ok);
                } else {
                    // Same comment-only parents dialog as sendMsg uses for coordinators.
                    View dialogView = getLayoutInflater().inflate(R.layout.comment_dialog, null);
                    final EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
                    Runnable ok = new Runnable() {
                        public void run() {
                            hideKeyboard();
                            if (!commentEdittext.getText().toString().isEmpty()) {
                                if (isInternetAvailable(context)) {
                                    sendMessageToParents(null, commentEdittext.getText().toString(),classWithEvaluations.getId_class());
                                }
                            } else {
                                Runnable ok = new Runnable() {
                                    public void run() {
                                    }
                                };
                                String msg = getResources().getString(R.string.addMsg);
                                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                                showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
                            }
                        }
                    };
                    String msg = getResources().getString(R.string.sendMsgToParents);
                    showCustomDialog(dialogView, msg, ok);
                }
                // Returning true marks the menu click as handled.
                return true;
            case R.id.msgToTeachers:
                // Teacher messages always use the title and content dialog, whatever the role.
                View dialogView = getLayoutInflater().inflate(R.layout.title_content_dialog, null);
                final EditText titleEditText = (EditText) dialogView.findViewById(R.id.titleEditText);
                final EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
                Runnable ok = new Runnable() {
                    public void run() {
                        hideKeyboard();
                        // Both fields are required here too, and the same beeforumText12 error is
                        // shown when either is empty.
                        if (!commentEdittext.getText().toString().isEmpty() && !titleEditText.getText().toString().isEmpty()) {
                            if (isInternetAvailable(context)) {
                                sendMessageToTeachers(titleEditText.getText().toString(),commentEdittext.getText().toString(),classWithEvaluations.getId_class());
                            }
                        } else {
                            Runnable ok = new Runnable() {
                                public void run() {
                                }
                            };
                            String msg = getResources().getString(R.string.beeforumText12);
                            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
                        }
                    }
                };
                String msg = getResources().getString(R.string.sendMsgToTeachers);
                showMessageDialog(dialogView,msg, ok);
                return true;
            default:
                // Unknown menu items are left unhandled.
                return false;
        }
    }
}
