/*
 * Shows one day's diary for a student or a class, opened from a notification or from an agenda
 * screen, and lets a supervisor edit it, send it and share it. onCreate reads intent extras to
 * pick one of six modes, fills the title and date header, and starts a request through the shared
 * service manager. Each request keeps its MSService in a field, so onServiceSuccess can tell by
 * identity which call answered. An agenda answer builds an expandable list, with an editable
 * adapter and expand, collapse and focus handling only when teacherOrParent is "supervisor".
 * Picking a calendar day sets calendarDate and reloads; editDiary, updateDiary and sendAgenda post
 * changes dated with calendarDate, and their answers reload the supervisor agenda, the send answer
 * also offering to share the diary text by message or email.
 */
package pellezo.schoolms.ui.common.notificationsActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSNotification;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.agenda.MSAgenda;
import pellezo.schoolms.model.agenda.MSAgendaContent;
import pellezo.schoolms.model.agenda.MSAgendaModuleContents;
import pellezo.schoolms.model.agenda.MSProfAgenda;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.parent.agendaActivity.AgendaAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.client.Response;

/**
 * Implements the popup-menu listener so the choices from the menu opened by share arrive at
 * onMenuItemClick.
 */
public class AgendaNotifActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener{

    CalendarView                        calendar;
    ExpandableListView                  expListView;
    /**
     * Last agenda answer. Only its first element is ever read, by the list building, by share and
     * by the send answer.
     */
    List<MSAgenda>                      agendas;
    /**
     * Module contents of the last supervisor agenda, set as a side effect of
     * createSupervisorGroupList. editDiary indexes it by a row's group tag, so its order must
     * match the adapter's group order.
     */
    List<MSAgendaModuleContents>        agendaContents;
    /**
     * Set only for supervisor answers that have content; editDiary reads unedited texts back
     * through it.
     */
    EditableAgendaAdapter               expListAdapter;
    TextView                            dateTxt;
    /**
     * lesson, homework and exam hold edited texts, which editDiary reads only while the matching
     * changed flag is true; this class only resets them. textToShare is built by share or by the
     * send answer before either share intent uses it, and classroom goes into the share header and
     * the email subject.
     */
    String                              loginCredential,
                                        teacherOrParent,
                                        studentId,
                                        classId,
                                        lesson,
                                        homework,
                                        exam,
                                        textToShare,
                                        classroom;
    /**
     * Row passed to the last editDiary call; the insert answer collapses the group named by its
     * tag, so editDiary must run before that answer arrives.
     */
    View                                openedRow;
    MSServiceManager                    manager;
    /**
     * Each request replaces the matching field, so onServiceSuccess compares the answering service
     * by identity, and an answer to an older request no longer matches serviceAgenda.
     */
    MSService                           serviceAgenda,
                                        insertAgendaService,
                                        sendAgendaService;
    Context                             context = this;
    MSClassWithEvaluations              clickedClass;
    MSNotifParams                       notifParams;
    TextView                            notifText;

    /**
     * onCreate takes the first true flag in the order isNotifParent, isNotifAdmin, isParentAgenda,
     * isTeacherAgenda, isRemoteParent, isRemoteAdmin; if none is true, no request is made and the
     * header stays unfilled.
     */
    boolean                             remoteNotif = false,
                                        calendarShown = false,
                                        isNotifParent = false,
                                        isNotifAdmin = false,
                                        isParentAgenda = false,
                                        isTeacherAgenda = false,
                                        isRemoteParent = false,
                                        isRemoteAdmin = false;

    /**
     * Day the shown diary refers to: null until an answer with content arrives or a calendar day
     * is picked. postAgenda refuses to send while it is null, and updateDiary, sendAgenda and the
     * insert and send answers all format it.
     */
    Date                                calendarDate = null;

    /**
     * Reset on every expand or collapse, so an edit made in one group is not carried into another
     * group's save.
     */
    Boolean                             lessonChanged = false,
                                        homeworkChanged = false,
                                        examChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agenda_notif_activity);


        // Missing boolean extras default to false. notifParams is needed by the notification and
        // remote branches, which format its day for the header and the request.
        Intent notif = getIntent();
        notifParams = (MSNotifParams) notif.getSerializableExtra("notifParams");
        teacherOrParent = notif.getStringExtra("teacherOrParent");
        remoteNotif = notif.getBooleanExtra("remoteNotif", false);
        isNotifParent = notif.getBooleanExtra("isNotifParent", false);
        isNotifAdmin = notif.getBooleanExtra("isNotifAdmin", false);
        isParentAgenda = notif.getBooleanExtra("isParentAgenda", false);
        isTeacherAgenda = notif.getBooleanExtra("isTeacherAgenda", false);
        isRemoteParent = notif.getBooleanExtra("isRemoteParent", false);
        isRemoteAdmin = notif.getBooleanExtra("isRemoteAdmin", false);


        TextView textTitle = (TextView) findViewById(R.id.title);
        TextView backView = (TextView) findViewById(R.id.back);

        setAllTextsStyle((FrameLayout) findViewById(R.id.agendaNotif_layout), "fonts/Montserrat-Light.otf");

        // The calendar starts hidden; changeDate toggles it.
        findViewById(R.id.calendarView).setVisibility(View.GONE);

        // Touching the layout background closes the keyboard; returning false lets the touch carry
        // on to other handling.
        findViewById(R.id.agendaNotif_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                hideKeyboard();
                return false;
            }
        });

        Button agendaBtn = (Button) findViewById(R.id.agendaBtn);
        dateTxt = (TextView) findViewById(R.id.dateTxt);

        // Parent notification: the day comes from notifParams and the request is made by student
        // id.
        if(isNotifParent) {
            MSStudent student = (MSStudent) notif.getSerializableExtra("STUDENT");
            studentId = student.getId_student();
            textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + student.getFirst_name() + ")");
            classroom = student.getClass_name();

            // The header uses the default locale for day and month names, while every request date
            // uses yyyy-MM-dd in Locale.US, so the server gets the same digits whatever the device
            // locale.
            dateTxt.setText(getResources().getString(R.string.homeText1) + " " + new SimpleDateFormat("EEE, dd MMMM yyyy").format(notifParams.getDay()));
            loginCredential = getLoginCredential();
            getAgenda();

        } else if(isNotifAdmin) {

            // Admin notification: the class and the day both come from notifParams, and the
            // request is made by class id.
            textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + notifParams.getClass_name() + ")");
            classroom = notifParams.getClass_name();

            dateTxt.setText(getResources().getString(R.string.homeText1) + " " + new SimpleDateFormat("EEE, dd MMMM yyyy").format(notifParams.getDay()));
            loginCredential = getLoginCredential();
            classId = notifParams.getId_class();

            getAdminAgenda();

        } else if(isParentAgenda) {


            MSStudent student = (MSStudent) notif.getSerializableExtra("STUDENT");
            studentId = student.getId_student();
            textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + student.getFirst_name() + ")");
            // This branch takes classroom from getClass_room, while the notification branches use
            // getClass_name.
            classroom = student.getClass_room();

            loginCredential = getLoginCredential();

            Date today = new Date();
            dateTxt.setText(getResources().getString(R.string.homeText1) + " " + new SimpleDateFormat("EEE, dd MMMM yyyy").format(today));

            // The agenda screen opens on today rather than on a notified day.
            showAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today));


        } else if(isTeacherAgenda) {

            // Teacher agenda: the class comes from the "CLASS" extra, and its room is used for the
            // title when present, otherwise its name.
            clickedClass = (MSClassWithEvaluations) notif.getSerializableExtra("CLASS");
            classId = clickedClass.getId_class();

            if(clickedClass.getClass_room() != null) {

                textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + clickedClass.getClass_room() + ")");
                classroom = clickedClass.getClass_room();

            } else {

                textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + clickedClass.getName() + ")");
                classroom = clickedClass.getName();
            }

            loginCredential = getTeacherLoginCredential();

            Date today = new Date();
            dateTxt.setText(getResources().getString(R.string.homeText1) + " " + new SimpleDateFormat("EEE, dd MMMM yyyy").format(today));

            // The comparison is null-safe, so a missing teacherOrParent takes the non-supervisor
            // path. Only supervisors get the supervisor request and a visible agenda button.
            if(teacherOrParent != null && teacherOrParent.equals("supervisor")) {

                showSupervisorAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today));


                agendaBtn.setVisibility(View.VISIBLE);
                setDrawableBackground(agendaBtn, R.color.darkGreen, R.color.darkGreen, 10);

            } else {

                // Non-supervisors get the admin request; INVISIBLE hides the button but keeps its
                // space in the layout.
                showAdminAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today));
                agendaBtn.setVisibility(View.INVISIBLE);
            }
        } else if(isRemoteParent) {

            // Remote parent: the same request as a parent notification, but with the parent login
            // credential.
            MSStudent student = (MSStudent) notif.getSerializableExtra("STUDENT");
            studentId = student.getId_student();
            textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + student.getFirst_name() + ")");
            classroom = student.getClass_name();

            loginCredential = getParentLoginCredential();

            dateTxt.setText(getResources().getString(R.string.homeText1) + " " + new SimpleDateFormat("EEE, dd MMMM yyyy").format(notifParams.getDay()));

            getAgenda();

        } else if(isRemoteAdmin) {

            // Remote admin: the same request as an admin notification, but with the teacher login
            // credential.
            textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + notifParams.getClass_name() + ")");
            classroom = notifParams.getClass_name();

            loginCredential = getTeacherLoginCredential();

            dateTxt.setText(getResources().getString(R.string.homeText1) + " " + new SimpleDateFormat("EEE, dd MMMM yyyy").format(notifParams.getDay()));
            classId = notifParams.getId_class();

            getAdminAgenda();
        }
    }

    /**
     * Requests the student's agenda for notifParams' day; it differs from showAgenda only in where
     * the date comes from.
     */
    private void getAgenda() {

        String agendaDate;

        // Without a connection nothing is sent, and the screen keeps whatever it showed before.
        if(isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            serviceAgenda = new MSService(0);
            serviceAgenda.addParam("id", loginCredential);
            serviceAgenda.addParam("id_student", studentId);

            agendaDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(notifParams.getDay());
            serviceAgenda.addParam("date", agendaDate);

            // The answer reaches onServiceSuccess with service equal to serviceAgenda.
            manager.runGetSpecificAgendaService(serviceAgenda, this);
        }
    }

    /**
     * Requests the class agenda for notifParams' day, keyed by classId instead of the student id.
     */
    private void getAdminAgenda() {

        if(isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            serviceAgenda = new MSService(0);
            serviceAgenda.addParam("id", loginCredential);
            serviceAgenda.addParam("id_class", classId);

            String agendaDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(notifParams.getDay());
            serviceAgenda.addParam("date", agendaDate);

            manager.runGetAdminSpecificAgendaService(serviceAgenda, this);
        }

    }


    /**
     * date must already be yyyy-MM-dd; used for today and for calendar picks in parent modes.
     */
    private void showAgenda(String date) {

        if(isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            serviceAgenda = new MSService(0);
            serviceAgenda.addParam("id", loginCredential);
            serviceAgenda.addParam("id_student", studentId);
            serviceAgenda.addParam("date", date);
            manager.runGetSpecificAgendaService(serviceAgenda, this);
        }
    }

    /**
     * Class agenda for the given yyyy-MM-dd day, used by non-supervisor teacher and admin modes.
     */
    private void showAdminAgenda(String date) {

        if(isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            serviceAgenda = new MSService(0);
            serviceAgenda.addParam("id", loginCredential);
            serviceAgenda.addParam("id_class", classId);
            serviceAgenda.addParam("date", date);

            manager.runGetAdminSpecificAgendaService(serviceAgenda, this);
        }
    }

    /**
     * Supervisor variant of the class request. Whether the answer is drawn as an editable list is
     * decided in onServiceSuccess from teacherOrParent, not from which of these methods sent the
     * request.
     */
    private void showSupervisorAgenda(String date) {

        if(isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            serviceAgenda = new MSService(0);
            serviceAgenda.addParam("id", loginCredential);
            serviceAgenda.addParam("id_class", classId);
            serviceAgenda.addParam("date", date);

            manager.runGetSupervisorSpecificAgenda(serviceAgenda, this);
        }
    }

    /**
     * Saves one entity's lesson, homework and exam texts, dated calendarDate. manager is not
     * fetched here, so an agenda request must have run first.
     */
    private void updateDiary(String id_entity, String lesson, String homework, String exam) {

        insertAgendaService = new MSService();
        MSProfAgenda agenda = new MSProfAgenda();
        agenda.setId(loginCredential);
        agenda.setId_entity(id_entity);
        agenda.setDate(calendarDate);
        agenda.setLesson(lesson);
        agenda.setHomework(homework);
        agenda.setExam(exam);

        // The answer reaches the insertAgendaService branch of onServiceSuccess, which collapses
        // the edited row and reloads.
        manager.runInsertSupervisorAgendaService(insertAgendaService, this, agenda);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // Loading is finished before branching, so it also ends for answers that match no branch.
        finishLoading();

        if (service == serviceAgenda) {

            // Unchecked cast through List<?>; the elements are assumed to be MSAgenda.
            agendas = (List<MSAgenda>) (List<?>) data;

            // An empty or null result hides the list, shows the no-diary text and returns early,
            // leaving the adapter and calendarDate as they were.
            if(agendas == null || agendas.size() == 0) {
                findViewById(R.id.agenda_list).setVisibility(View.INVISIBLE);
                findViewById(R.id.noDiaryTxt).setVisibility(View.VISIBLE);
                return;
            } else {

                // Later saves and sends use the day the server returned, not the day that was
                // requested.
                calendarDate = agendas.get(0).getDay();

                expListView = (ExpandableListView) findViewById(R.id.agenda_list);

                List<String> groupList;
                Map<String, List<MSAgendaContent>> agendaCollection;

                if(teacherOrParent != null && teacherOrParent.equals("supervisor")) {

                    // The banner appears only when the notification carries a date string;
                    // otherwise it is removed from the layout.
                    MSNotification notification = agendas.get(0).getNotification();
                    notifText = (TextView) findViewById(R.id.notifText);

                    if(notification.getDateString() != null) {

                        notifText.setVisibility(View.VISIBLE);
                        notifText.setText("Notification sent by " + notification.getTeacher() + " on " + notification.getDateString());

                    } else
                        notifText.setVisibility(View.GONE);

                    // Both the groups and their children come from the first agenda only; group i
                    // is module i.
                    groupList = createSupervisorGroupList(agendas.get(0));
                    agendaCollection = createSupervisorCollection(agendas.get(0).getModuleContents());

                    // Resetting the edit buffers and collapsing every other group keeps at most
                    // one group open, so the shared lesson, homework and exam buffers always
                    // belong to the open group.
                    expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {

                            lesson = "";
                            homework = "";
                            exam = "";
                            lessonChanged = false;
                            homeworkChanged = false;
                            examChanged = false;

                            EditableAgendaAdapter adapter = (EditableAgendaAdapter) expListView.getExpandableListAdapter();
                            if (adapter != null) {
                                for (int i = 0; i < adapter.getGroupCount(); i++) {
                                    if (i != groupPosition) {
                                        expListView.collapseGroup(i);
                                    }
                                }
                            }
                        }
                    });

                    // Closing a group also closes the keyboard left open by its edit fields.
                    expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                        @Override
                        public void onGroupCollapse(int arg0) {
                            hideKeyboard();
                        }
                    });

                    // A row moved to the scrap heap gives up focus, so a reused row does not keep
                    // focus or receive typing meant for a row that is no longer shown.
                    expListView.setRecyclerListener(new AbsListView.RecyclerListener() {

                        @Override
                        public void onMovedToScrapHeap(View view) {
                            if (view.hasFocus()) {
                                view.clearFocus();
                            }
                        }
                    });

                } else {
                    // Read-only modes build their lists with createGroupList and createCollection.
                    groupList = createGroupList(agendas.get(0));
                    agendaCollection = createCollection(agendas.get(0).getModuleContents());
                }

                TextView noDiaryTxt = (TextView) findViewById(R.id.noDiaryTxt);

                // With no modules or no groups the list is hidden and the no-diary text shown; the
                // previous adapter is left in place, only hidden.
                if (agendas.get(0).getModuleContents().size() == 0 || groupList.size() == 0) {
                    expListView.setVisibility(View.INVISIBLE);
                    noDiaryTxt.setVisibility(View.VISIBLE);
                } else {

                    expListView.setVisibility(View.VISIBLE);
                    noDiaryTxt.setVisibility(View.INVISIBLE);

                    // The editable adapter is kept in expListAdapter for editDiary; the read-only
                    // AgendaAdapter is not stored.
                    if(teacherOrParent != null && teacherOrParent.equals("supervisor")) {

                        expListAdapter = new EditableAgendaAdapter(this, groupList, agendaCollection);

                        expListView.setAdapter(expListAdapter);

                    } else {
                        AgendaAdapter adapter = new AgendaAdapter(this, groupList, agendaCollection);
                        expListView.setAdapter(adapter);
                    }
                }

                // The height is recomputed before the click is handled; returning false lets the
                // list perform its usual expand or collapse.
                expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                        setListViewHeight(parent, groupPosition);
                        return false;
                    }
                });

                setListViewHeightBasedOnChildren(expListView);
            }

        } else if(service == insertAgendaService) {

            // Insert answer: the keyboard is closed and the edited group collapsed through
            // openedRow's tag, which also resets the edit buffers.
            hideKeyboard();

            collapseGroup(openedRow);

            // The reload uses calendarDate, which the next agenda answer replaces with the day the
            // server returns.
            showSupervisorAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDate));

        } else if(service == sendAgendaService) {

            // The reload is only requested here; the share text below is built from the agendas
            // already held, before the reload answers, and lists no module if none were held.
            showSupervisorAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDate));

            // A null agendas gives an empty module list, so the text then holds only the header
            // and footer lines.
            List<MSAgendaModuleContents> moduleAgendas = agendas == null
                    ? new ArrayList<MSAgendaModuleContents>() : agendas.get(0).getModuleContents();
            String agendaTxt, fullAgenda = "";

            // Example: module "Math" with one "Homework" entry whose content is "p. 12" yields a
            // tab-indented "Math" line, a dash line, a deeper-indented "Homework: p. 12" line and
            // a blank line. Entries with empty content are skipped, but the module heading is
            // kept.
            for(int i=0; i<moduleAgendas.size(); i++) {

                agendaTxt = "\t\t" + moduleAgendas.get(i).getModule() + "\n\t\t" + "-------------" + "\n";

                for(int ag=0; ag<moduleAgendas.get(i).getContents().size(); ag++) {

                    MSAgendaContent agenda = moduleAgendas.get(i).getContents().get(ag);

                    if(!agenda.getContent().isEmpty())
                        agendaTxt += "\t\t\t\t" + agenda.getType() + ": " + agenda.getContent() + "\n";
                }

                fullAgenda += agendaTxt + "\n";
            }

            // The header is the date text as currently displayed, which after a calendar pick uses
            // the shorter pick format.
            textToShare = dateTxt.getText().toString() + " - " + classroom + "\n----------------------------\n" + fullAgenda + "----------------------------\nS.SMS By SampleSoft";

            // Sends the text to the one package named on the intent; if that app is absent,
            // startActivity throws ActivityNotFoundException and an error dialog with a no-op
            // button is shown.
            Runnable ok1 = new Runnable() {
                @Override
                public void run() {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                    try {
                        startActivity(whatsappIntent);
                    } catch (android.content.ActivityNotFoundException ex) {

                        Runnable ok = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);
                    }
                }
            };

            // message/rfc822 in a chooser offers mail apps; if none can handle it, the same error
            // dialog path is taken.
            Runnable ok2 = new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Diary for: " + classroom + " - " + dateTxt.getText().toString());
                    i.putExtra(Intent.EXTRA_TEXT, textToShare);
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));

                    } catch (android.content.ActivityNotFoundException ex) {

                        Runnable ok = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);
                    }
                }
            };

            // Confirms the diary was sent and offers the two share choices as the dialog's first
            // two buttons.
            String msg = context.getResources().getString(R.string.agendaSent) + "\n" + getResources().getString(R.string.shareAgenda);

            View dialogView = getLayoutInflater().inflate(R.layout.three_buttons_dialog, null);

            Button ok1Btn = (Button) dialogView.findViewById(R.id.ok1Btn);
            ok1Btn.setText(getResources().getString(R.string.wtsp));
            Button ok2Btn = (Button) dialogView.findViewById(R.id.ok2Btn);
            ok2Btn.setText(getResources().getString(R.string.email));

            showThreeBtnsDialog(dialogView, msg, ok1, ok2, Constants.SUCCESS_DIALOG);
        }

    }

    /**
     * Toggles the calendar. Picking a day updates the header, sets calendarDate, reloads the
     * agenda for that day and hides the calendar again.
     */
    public void changeDate(View v) {

        hideKeyboard();

        calendar = (CalendarView) findViewById(R.id.calendarView);

        // INVISIBLE counts as hidden too, so the calendar opens from either hidden state.
        if(calendar.getVisibility() == View.GONE || calendar.getVisibility() == View.INVISIBLE) {

            calendar.setVisibility(View.VISIBLE);
            calendarShown = true;

            // The listener is set again on each opening; only selection changes trigger it, so
            // tapping the day already selected does nothing.
            calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int day) {

                    dateTxt = (TextView) findViewById(R.id.dateTxt);

                    // This pattern ("d MMM") is shorter than onCreate's "dd MMMM", so the header
                    // changes form after a pick.
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");
                    // CalendarView and GregorianCalendar both count months from zero, so month
                    // passes straight through; the time is local midnight of that day.
                    calendarDate = new GregorianCalendar(year, month, day).getTime();
                    String selectedDate = formatter.format(calendarDate);

                    dateTxt.setText(getResources().getString(R.string.homeText1) + " " + selectedDate);

                    // Parent modes reload by student id. Admin and teacher modes reload by class,
                    // using the supervisor request when teacherOrParent is "supervisor" and the
                    // admin request otherwise. With no mode flag set, nothing is requested.
                    if(!isNotifAdmin && !isRemoteAdmin && !isTeacherAgenda) {

                        if(isParentAgenda || isNotifParent || isRemoteParent)
                            showAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDate));

                    } else {
                        if(teacherOrParent != null && teacherOrParent.equals("supervisor"))
                            showSupervisorAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDate));
                        else
                            showAdminAgenda(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDate));
                    }

                    calendar.setVisibility(View.GONE);
                    calendarShown = false;
                }
            });
        }
        else if(calendar.getVisibility() == View.VISIBLE) {
            calendar.setVisibility(View.GONE);
            calendarShown = false;
        }
    }

    /**
     * Handler for the agenda button. It returns silently without a day or a connection, and
     * otherwise sends only after the user confirms the dialog.
     */
    public void postAgenda(View v) {

        if(calendarDate == null)
            return;

        if(!isInternetAvailable(context))
            return;

        View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);

        Runnable ok = new Runnable() {
            @Override
            public void run() {

                sendAgenda();
            }
        };

        String msg = getResources().getString(R.string.teacherAgendaText9);

        showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
    }

    /**
     * The manager is fetched here, so sending works even when no agenda request has run.
     */
    public void sendAgenda() {

        // The class id is passed both as a service parameter and in the agenda body.
        sendAgendaService = new MSService();
        sendAgendaService.addParam("id_class", classId);

        MSProfAgenda agenda = new MSProfAgenda();
        agenda.setId(loginCredential);

        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDate);
        agenda.setDate(calendarDate);
        agenda.setId_class(classId);

        manager = MSServiceManager.getInstance();
        // The answer reaches the sendAgendaService branch, which reloads and offers to share.
        manager.runSendSupervisorAgendaService(sendAgendaService, this, agenda);
    }

    /**
     * Builds the same share text as the send answer from the held agendas, then opens the share
     * menu anchored on the pressed view; with no agendas held it does nothing.
     */
    public void share(View v) {

        if(agendas != null && agendas.size() > 0) {

            try {

                List<MSAgendaModuleContents> moduleAgendas = agendas.get(0).getModuleContents();
                String agendaTxt, fullAgenda = "";

                for(int i=0; i<moduleAgendas.size(); i++) {

                    agendaTxt = "\t\t" + moduleAgendas.get(i).getModule() + "\n\t\t" + "-------------" + "\n";

                    for(int ag=0; ag<moduleAgendas.get(i).getContents().size(); ag++) {

                        MSAgendaContent agenda = moduleAgendas.get(i).getContents().get(ag);

                        if(!agenda.getContent().isEmpty())
                            agendaTxt += "\t\t\t\t" + agenda.getType() + ": " + agenda.getContent() + "\n";
                    }

                    fullAgenda += agendaTxt + "\n";
                }

                textToShare = dateTxt.getText().toString() + " - " + classroom + "\n----------------------------\n" + fullAgenda + "----------------------------\nS.SMS By SampleSoft";

                Log.d("textToShare", textToShare);

                // Menu choices reach onMenuItemClick through this activity's listener, which reads
                // the textToShare just built.
                PopupMenu popup = new PopupMenu(AgendaNotifActivity.this, v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.share_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(this);

                popup.show();

            } catch(Exception e) {

            }
        }
    }

    /**
     * Returns true only for the two share items, marking the click as handled; any other item
     * returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {
            case R.id.wtsp:
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                // If no activity handles the targeted package, an error dialog replaces the share.
                try {
                    startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {

                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {

                        }
                    };

                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);
                }
                result = true;
                break;
            case R.id.email:
                // Email subject combines classroom and the displayed date; the body is textToShare
                // from share.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, "Diary for: " + classroom + " - " + dateTxt.getText().toString());
                i.putExtra(Intent.EXTRA_TEXT, textToShare);
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {

                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {

                        }
                    };

                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);
                }
                result = true;
                break;
        }

        return result;
    }

    /**
     * Also stores the modules in agendaContents, so editDiary can map a group index back to its
     * entity id.
     */
    protected List<String> createSupervisorGroupList(MSAgenda agenda) {

        List<String> groupList = new ArrayList<String>();
        agendaContents = agenda.getModuleContents();

        for (MSAgendaModuleContents content : agendaContents)
            groupList.add(content.getModule());

        return groupList;
    }

    /**
     * LinkedHashMap keeps module order. Duplicate module names keep the first position but take
     * the last contents, so for modules A, B, A the group list has three entries and the map two
     * keys.
     */
    protected Map<String, List<MSAgendaContent>> createSupervisorCollection(List<MSAgendaModuleContents> moduleContentsList) {

        Map<String, List<MSAgendaContent>> agenda = new LinkedHashMap<String, List<MSAgendaContent>>();

        for (MSAgendaModuleContents moduleContents : moduleContentsList)
            agenda.put(moduleContents.getModule(), moduleContents.getContents());

        return agenda;
    }

    /**
     * The view's tag must be the Integer group index; the cast unboxes it, and the edit buffers
     * are reset before the group opens.
     */
    public void expandGroup(View v) {
        lesson = "";
        homework = "";
        exam = "";
        lessonChanged = false;
        homeworkChanged = false;
        examChanged = false;
        expListView.expandGroup((int)v.getTag());

        setListViewHeightBasedOnChildren(expListView);
    }

    /**
     * Also called by the insert answer with openedRow; the buffers are reset so the next edit
     * starts clean.
     */
    public void collapseGroup(View v) {

        hideKeyboard();

        lesson = "";
        homework = "";
        exam = "";
        lessonChanged = false;
        homeworkChanged = false;
        examChanged = false;

        expListView.collapseGroup((int)v.getTag());

        setListViewHeightBasedOnChildren(expListView);
    }

    /**
     * Saves the group named by the view's tag. Each field uses the buffered text if it was
     * changed, otherwise it is read from child 0 of that group, obtained from the adapter with no
     * view to reuse; with no change at all the group is only collapsed.
     */
    public void editDiary(View v) {

        openedRow = v;

        // groupIndex must be a valid index into agendaContents, which holds the modules in the
        // same order as the list's groups.
        int groupIndex = (int)v.getTag();
        String id_entity = agendaContents.get(groupIndex).getId_entity(),
               lessonToUpdate, homeworkToUpdate, examToUpdate;


        if(lessonChanged)
            lessonToUpdate = lesson;
        else {

            EditText lessonText = (EditText) expListAdapter.getChildView((int)v.getTag(), 0, false, null, null).findViewById(R.id.contentLesson);
            lessonToUpdate = lessonText.getText().toString();
        }

        if(homeworkChanged)
            homeworkToUpdate = homework;
        else {

            EditText homeworkText = (EditText) expListAdapter.getChildView((int)v.getTag(), 0, false, null, null).findViewById(R.id.contentHomework);
            homeworkToUpdate = homeworkText.getText().toString();
        }

        if(examChanged)
            examToUpdate = exam;
        else {

            EditText examText = (EditText) expListAdapter.getChildView((int)v.getTag(), 0, false, null, null).findViewById(R.id.contentExam);
            examToUpdate = examText.getText().toString();
        }

        // No request is sent unless at least one field changed.
        if(!lessonChanged && !homeworkChanged && !examChanged) {
            collapseGroup(v);
        } else {

            updateDiary(id_entity, lessonToUpdate, homeworkToUpdate, examToUpdate);
        }
    }

    /**
     * Sets the list height it will need once the clicked group toggles: every group row, plus the
     * children of each group that will be open, plus the dividers between groups.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {

        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Rows are measured at the list's exact width, so text wraps as it will when drawn.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);

            // Before KitKat each inflated row gets explicit layout params before it is measured.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                groupItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            }

            // UNSPECIFIED height lets each row report its natural height.
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // count the children of groups that will be expanded once the clicked group toggles
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    }

                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only the dividers between group rows are added. Example: three groups of 50 px with a 2
        // px divider and none open give 150 + 2 × 2 = 154.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // With no groups the sum is 0 minus one divider, which falls under 10, so the list falls
        // back to 200 px.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
