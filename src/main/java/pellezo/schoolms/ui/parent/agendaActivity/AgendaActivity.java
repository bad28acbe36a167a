/*
 * Shows a parent the agenda of one student as a strip of up to eight day slots above an expandable
 * list of module contents. onCreate reads the student and the optional notification parameters
 * from the intent and, when online, calls getAgendas. The reply arrives in onServiceSuccess, which
 * fills the slots, tags each date view with its index and picks a day. showAgenda then repaints
 * the slots and installs an AgendaAdapter for that day. The agendas list, selectedDay and
 * listPulled are shared across these calls, and a swipe refresh repeats the request while keeping
 * the selected slot.
 */
package pellezo.schoolms.ui.parent.agendaActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.agenda.MSAgenda;
import pellezo.schoolms.model.agenda.MSAgendaContent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.client.Response;

public class AgendaActivity extends BaseActivity {

    MSServiceManager manager;

    String loginCredential;
    MSStudent student;
    String studentId;
    /**
     * Null unless the activity was opened from an agenda notification; then its day picks the
     * first slot shown.
     */
    MSNotifParams notifParams;
    /**
     * Set once a swipe refresh starts and never reset here, so after any refresh the notification
     * day is ignored and the earlier slot is restored.
     */
    boolean listPulled = false;

    SwipeRefreshLayout pullToRefresh;
    Context context = this;
    /**
     * Filled from the service reply; slot i of the day strip and the tag of its date view both
     * refer to agendas.get(i).
     */
    List<MSAgenda> agendas;

    ExpandableListView expListView;
    TextView noDiaryTxt;

    /**
     * Slot index of the day shown last, written by showAgenda and read again after a refresh.
     */
    int selectedDay;
    private MSService serviceAgenda;
    /**
     * Parallel arrays of eight view ids: entry i is the weekday label and the date circle of slot
     * i, so a reply may hold at most eight days.
     */
    int[] weekdays = new int[]{R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7, R.id.day8};
    int[] dates = new int[]{R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6, R.id.date7, R.id.date8};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activity);
        loginCredential = getParentLoginCredential();
        /*/
          * get notification parameters in case of Agenda Notification
          */
        Intent intent = getIntent();
        // getSerializableExtra gives null when the extra is absent, which is the plain,
        // non-notification open.
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        /*/
         * get student id after user select the student
         */
        student = (MSStudent) intent.getSerializableExtra("STUDENT");
        // The STUDENT extra is required: its id is sent with every agenda request.
        studentId = student.getId_student();
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.homeText1) + "\n(" + student.getFirst_name() + ")");
        TextView textTitleLeft = (TextView) findViewById(R.id.back);
        textTitleLeft.setText(R.string.headerText17);
        expListView = (ExpandableListView) findViewById(R.id.agenda_list);
        noDiaryTxt = (TextView) findViewById(R.id.noDiaryTxt);
        // Without a connection no request is sent and the agenda list stays unloaded.
        if (isInternetAvailable(context)) {
            getAgendas();
        }
        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isInternetAvailable(context)) {
                    // The flag is set before the request so onServiceSuccess restores selectedDay
                    // instead of applying the notification day.
                    listPulled = true;
                    getAgendas();
                }
            }
        });

        // Configure the refreshing colors
        pullToRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    /**
     * Builds a new service object on each call and keeps it in serviceAgenda, so onServiceSuccess
     * can recognise this reply by identity; the parent credential and the student id go as
     * parameters.
     */
    public void getAgendas() {

        manager = MSServiceManager.getInstance();
        serviceAgenda = new MSService(0);
        serviceAgenda.addParam("id",loginCredential );
        serviceAgenda.addParam("id_student", studentId);
        manager.runGetStudentAgendaService(serviceAgenda, this);
    }

    /**
     * Places the group expand indicator in a band near the right screen edge, 35 to 5
     * density-scaled units in from it.
     */
    private void setGroupIndicatorToRight() {
        /* get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // With a width of 1080 pixels and density 3.0, the bounds are 1080 - 105 = 975 and 1080 -
        // 15 = 1065.
        expListView.setIndicatorBounds(width - getDipsFromPixel(35), width
                - getDipsFromPixel(5));

    }

    /**
     * Multiplies its argument by the display density and rounds half up; at density 2.0, 35
     * becomes 35 * 2 + 0.5 = 70.5, which truncates to 70.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response r) {

        this.finishLoading();

        // Replies to other services are ignored; the check compares object identity with the last
        // request built by getAgendas.
        if (service == serviceAgenda) {
            // The double cast reinterprets the MSObject list as an agenda list without copying;
            // each element is assumed to be an MSAgenda.
            agendas = (List<MSAgenda>) (List<?>) data;
            int i = 0;
            // Slot i takes the i-th day in the order the service returns them.
            for (MSAgenda agenda : agendas) {
                TextView weekdayText = (TextView) findViewById(weekdays[i]);
                // EEE gives the short weekday name in the default locale, for example Mon, which
                // is shown as MON.
                String weekDay = new SimpleDateFormat("EEE").format(agenda.getDay());
                weekdayText.setText(weekDay.toUpperCase());
                // Short names in Arabic get a smaller text size of 8.
                if (Locale.getDefault().getLanguage().equals("ar"))
                    weekdayText.setTextSize(8);
                Calendar cal = Calendar.getInstance();
                cal.setTime(agenda.getDay());
                int day = cal.get(Calendar.DAY_OF_MONTH);

                TextView dateOfDay = (TextView) findViewById(dates[i]);
                // The date view's background must be a GradientDrawable; it is filled orange with
                // a 1-pixel orange border.
                GradientDrawable drawable = (GradientDrawable) dateOfDay.getBackground();
                drawable.setColor(ContextCompat.getColor(this, R.color.orange));
                drawable.setStroke(1, ContextCompat.getColor(this, R.color.orange));
                dateOfDay.setText(Integer.toString(day));
                // The tag lets showAgenda recover the slot index from the view alone.
                dateOfDay.setTag(i);
                i++;

            }
            // With no days, the list and its spinner are hidden and the no-diary text shows; the
            // font styling below is skipped in this case.
            if (agendas.isEmpty()) {
                pullToRefresh.setRefreshing(false);
                pullToRefresh.setVisibility(View.GONE);
                noDiaryTxt.setVisibility(View.VISIBLE);
                return;
            }
            /*/ Select the agenda day according to notification or today day
             */
            if (notifParams != null && !listPulled) {
                Date today = new Date();
                // The milliseconds are divided before the cast to int, and the slot is kept
                // within the loaded days. For example, a notification two days ahead gives about
                // 172800000 / 86400000 = 2, then the +1 selects slot 3. This relies on slot 0
                // being one day before today's offset as the service orders it.
                int diff = (int) ((notifParams.getDay().getTime() - today.getTime()) / (1000 * 60 * 60 * 24)); //calculate the difference between agenda notification day and today day
                View day = findViewById(dates[Math.max(0, Math.min(diff + 1, agendas.size() - 1))]);
                showAgenda(day);
            } else if (listPulled) {
                // Clearing the adapter first makes the refreshed data rebuild the list. The
                // spinner is stopped here or, for an empty list, above.
                expListView.setAdapter((BaseExpandableListAdapter) null);
                pullToRefresh.setRefreshing(false);
                // showAgenda reads agendas at this slot, so the refreshed reply is expected to
                // hold at least selectedDay + 1 days.
                View day = findViewById(dates[selectedDay]);
                showAgenda(day);
            } else {
                // date1 is the same view as dates[0], so a plain open shows the first returned
                // day.
                View day1 = findViewById(R.id.date1);
                showAgenda(day1);
            }
            /*/ Set all TextViews with Montserrat fonts
             */
            setAllTextsStyle((LinearLayout) findViewById(R.id.agendaLayout), "fonts/Montserrat-Light.otf");
        }
    }

    /**
     * The view must be one of the date views tagged in onServiceSuccess; its tag gives the index
     * into agendas.
     */
    public void showAgenda(View v) {

        int index = (Integer) v.getTag();
        selectedDay = index;

        /*
         * set style of selected day and normal style of no selected days
         */
        for (int i = 0; i < 8; i++) {

            // When another slot is chosen, slot 0 is painted light blue on every pass; the orange
            // it gets at i = 0 is overwritten on passes 1 to 7, so slot 0 ends light blue.
            if (index != 0) {
                TextView todayTxt = (TextView) findViewById(dates[0]);
                ((GradientDrawable) todayTxt.getBackground()).setColor(ContextCompat.getColor(this, R.color.lightBlue));
                todayTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
            }

            if (i != index) {
                TextView dateTxt = (TextView) findViewById(dates[i]);
                ((GradientDrawable) dateTxt.getBackground()).setColor(ContextCompat.getColor(this, R.color.orange));
                dateTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                /*
                 * get the backround, which has been compiled based on the XML file
                 */
                TextView dateTextview = (TextView) v;
                GradientDrawable layDrawable = (GradientDrawable) dateTextview.getBackground();
                layDrawable.setColor(ContextCompat.getColor(this, R.color.white));
                dateTextview.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
            }
        }
        // The group names and the per-group content map both come from the chosen day, and the
        // adapter needs every group name as a key of that map.
        List<String> groupList = createGroupList(agendas.get(index));
        Map<String, List<MSAgendaContent>> agendaCollection = createCollection(agendas.get(index).getModuleContents());
        // A day with no module contents or no groups hides the list and shows the no-diary text
        // instead.
        if (agendas.get(index).getModuleContents().size() == 0 || groupList.size() == 0) {
            pullToRefresh.setVisibility(View.GONE);
            noDiaryTxt.setVisibility(View.VISIBLE);
        } else {
            pullToRefresh.setVisibility(View.VISIBLE);
            noDiaryTxt.setVisibility(View.GONE);
            // A new adapter is built for every selection and replaces the one on the list.
            AgendaAdapter expListAdapter = new AgendaAdapter(this, groupList, agendaCollection);
            expListView.setAdapter(expListAdapter);
        }

    }

    /**
     * Opens the notification-style agenda screen in parent mode for the same student.
     */
    public void showPreviousAgenda(View v) {
        Intent intent = new Intent(context, AgendaNotifActivity.class);
        intent.putExtra("teacherOrParent", "parent");
        intent.putExtra("isParentAgenda", true);
        intent.putExtra("STUDENT", student);
        startActivity(intent);
    }
}
