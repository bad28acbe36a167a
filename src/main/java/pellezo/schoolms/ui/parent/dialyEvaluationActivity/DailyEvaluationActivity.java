/*
 * Shows a student's daily evaluation for one day and lets the parent choose another day. The first
 * day comes from the notification parameters when the screen was opened by a remote notification,
 * and otherwise it is today. The request is sent through one reused service object. On success,
 * each criterion and its choices are flattened into a CriteriaAndAnswerAdapter list, or a "no
 * evaluation" text is shown if there is none. changeDate toggles a calendar, and picking a day
 * re-runs the same request for that date.
 */
package pellezo.schoolms.ui.parent.dialyEvaluationActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSConstants;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.daily_evaluation.MSChoice;
import pellezo.schoolms.model.daily_evaluation.MSCriteria;
import pellezo.schoolms.model.daily_evaluation.MSDailyEvaluation;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class DailyEvaluationActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * The activity itself is kept so the adapter can be built inside the service callback.
     */
    private Context context = this;


    private String loginCredential, idStudent;

    private MSDailyEvaluation dailyEvaluation;
    TextView dateText;
    MSNotifParams notifParams;
    /**
     * This default-locale format is only for display; the date sent to the service is built
     * separately as yyyy-MM-dd in Locale.US.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");

    ListView criterias_list;

    private MSServiceManager manager;
    private MSService serviceGetStudentDailyEvaluation;
    CalendarView calendar;
    TextView noEvalText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_evaluation_activity);
        Intent intent = getIntent();
        Date currentDate = new Date();
        Boolean remoteNotif = intent.getBooleanExtra("remoteNotif", false);
        notifParams = (MSNotifParams) getIntent().getSerializableExtra("notifParams");

        String date = null;
        // When remoteNotif is true the "notifParams" extra must be present, or getDate throws
        // NullPointerException.
        if (remoteNotif) {
            date = notifParams.getDate();
        }
        // With no notification date, today is formatted as yyyy-MM-dd for the request.
        if (date == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            date = sdf.format(new Date());
        }
        MSStudent student = (MSStudent) intent.getSerializableExtra("STUDENT");
        idStudent = student.getId_student();
        loginCredential = getParentLoginCredential();

        criterias_list = (ListView) findViewById(R.id.criteria_list);

        dateText = (TextView) findViewById(R.id.dailyEvalDate);
        try {
            // The date is parsed with DAY_FORMAT and reformatted for display; any failure is
            // swallowed and the label keeps its layout text.
            dateText.setText(formatter.format(MSConstants.DAY_FORMAT.parse(date)));
        } catch (Exception ex) {
        }

        calendar = (CalendarView) findViewById(R.id.calendarView);
        // The calendar stays hidden until changeDate shows it.
        calendar.setVisibility(View.GONE);
        TextView textTitle = (TextView) findViewById(R.id.title);
        noEvalText = (TextView) findViewById(R.id.noDailyEval);
        textTitle.setText(getResources().getString(R.string.dailyEval) + "\n(" + student.getFirst_name() + ")");
        manager = MSServiceManager.getInstance();
        // One service object is reused for every request so the reference check in
        // onServiceSuccess matches each reply, whatever date was asked for.
        serviceGetStudentDailyEvaluation = new MSService();
        runGetStudentDailyEvaluationService(date);
    }

    public void runGetStudentDailyEvaluationService(String date) {
        serviceGetStudentDailyEvaluation.addParam("id", loginCredential);
        serviceGetStudentDailyEvaluation.addParam("id_student", idStudent);
        serviceGetStudentDailyEvaluation.addParam("date", date);
        // Clearing the previous result first means a reply with an empty or null list shows the
        // no-evaluation text instead of the last day's evaluation.
        dailyEvaluation = null;
        manager.runGetStudentDailyEvaluation(serviceGetStudentDailyEvaluation, this);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        if (service == serviceGetStudentDailyEvaluation) {
            // This is an unchecked cast, and only the first element of the reply is used.
            List<MSDailyEvaluation> res = (List<MSDailyEvaluation>) (Object) data;
            if (res != null && !res.isEmpty())
                dailyEvaluation = res.get(0);
            if (dailyEvaluation != null) {
                criterias_list.setVisibility(View.VISIBLE);
                noEvalText.setVisibility(View.GONE);
                CriteriaAndAnswerAdapter adapter = new CriteriaAndAnswerAdapter(context);
                // Each criterion is added before its own choices: criteria A (choices a1, a2) and
                // B (choice b1) give the rows A, a1, a2, B, b1. A new adapter is built for each
                // reply.
                for (MSCriteria criteria : dailyEvaluation.getCriteriaList()) {
                    adapter.addItem(criteria);
                    for (MSChoice choice : criteria.getChoices()) {
                        adapter.addItem(choice);
                    }
                }
                criterias_list.setAdapter(adapter);
            } else {
                criterias_list.setVisibility(View.GONE);
                noEvalText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void changeDate(View v) {
        hideKeyboard();
        // This is a toggle: a hidden calendar (GONE or INVISIBLE) is shown and its listener is set
        // again, while a visible one is hidden.
        if (calendar.getVisibility() == View.GONE || calendar.getVisibility() == View.INVISIBLE) {
            calendar.setVisibility(View.VISIBLE);
            calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
                    // CalendarView and GregorianCalendar both count months from 0, so month is
                    // passed through unchanged.
                    Date date = new GregorianCalendar(year, month, day).getTime();
                    String theDate = formatter.format(date);
                    dateText.setText(theDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String dateToWs = sdf.format(date);

                    // The request is re-run for the chosen day in yyyy-MM-dd form, and the
                    // calendar closes.
                    runGetStudentDailyEvaluationService(dateToWs);
                    calendar.setVisibility(View.GONE);
                }
            });
        } else if (calendar.getVisibility() == View.VISIBLE) {
            calendar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves every popup menu click unhandled here.
        return false;

    }

}
