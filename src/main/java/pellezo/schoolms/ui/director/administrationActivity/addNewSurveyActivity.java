/*
 * Builds a new survey from a question, a growing list of typed answers, a recipient choice and an
 * end date, and posts it to the server. The answer list is a swipe list whose height is set by
 * hand from a running counter, responseIndex, that addResponse raises and the swipe-delete handler
 * lowers; the adapter holds the rows and their typed text. changeDate shows a calendar that stores
 * the chosen day in calendarDate. sendSurvey checks the inputs in a fixed order and asks for
 * confirmation, after which addSurvey packs the fields into an MSSurvey and sends it. On success
 * the screen returns RESULT_OK to its caller.
 */
package pellezo.schoolms.ui.director.administrationActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.model.survey.MSSurveyItem;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class addNewSurveyActivity extends BaseActivity {

    List<MSSurveyItem> items;
    SwipeMenuListView responseListview;
    /**
     * Row numbers shown in the answer hints; the same list object is handed to the adapter, which
     * adds and removes entries in it.
     */
    List<Integer> responseIndexes = new ArrayList<Integer>();
    /**
     * Always one more than the number of answer rows: it starts at 1 with no rows, is used as the
     * new row's number, and goes up by one per added row.
     */
    int responseIndex = 1;
    MSService saveSurveyService;
    newResponseListAdapter listAdapter;
    EditText descriptionEditText;
    String loginCredential;
    float scale;
    CalendarView calendar;
    boolean calendarShown = false;
    /**
     * Stays null until a day is picked in the calendar; sendSurvey refuses to continue while it is
     * null.
     */
    Date calendarDate = null;
    String selectedDate;
    /**
     * Sent to the server as "1" or "0"; both are set from forParents and forProfs only after
     * validation passes.
     */
    String for_parent= "0";
    String for_prof= "0";
    Boolean destinationSet = false; //checks if parents or profs or both were selected
    /**
     * Toggled by the two checkbox views; at least one must be true to send.
     */
    Boolean forParents = false;
    Boolean forProfs = false;
    TextView parentsCheckbox, profsCheckbox;

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sondage_new);

        setAllTextsStyle((FrameLayout)findViewById(R.id.newSurvey_layout), "fonts/Montserrat-Regular.otf");

        TextView textTitle = (TextView) findViewById(R.id.title);
        setTextStyle(textTitle, "fonts/Montserrat-Light.otf");
        textTitle.setText(R.string.headerText8);

        TextView next = (TextView) findViewById(R.id.back);
        next.setText(R.string.direction);

        Button addResponseBtn = (Button) findViewById(R.id.addResponseBtn);
        buttonEffect(addResponseBtn);

        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        setTextStyle(sendBtn,"fonts/Montserrat-Light.otf");
        buttonEffect(sendBtn);
        setDrawableBackground(sendBtn,R.color.darkGray,R.color.darkGray,10);



        findViewById(R.id.calendarView).setVisibility(View.GONE);

        // Touching the background closes an open calendar and the keyboard; returning false lets
        // the touch carry on to the views under it.
        findViewById(R.id.newSurvey_layout).setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (calendarShown){
                    calendar.setVisibility(View.GONE);
                }
                hideKeyboard();
                return false;
            }
        });

        findViewById(R.id.surveyLayout).setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (calendarShown){
                    calendar.setVisibility(View.GONE);
                }
                hideKeyboard();
                return false;
            }
        });

        // The description field closes the calendar but leaves the keyboard alone so the user can
        // type.
        findViewById(R.id.descriptionEditText).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (calendarShown){
                    calendar.setVisibility(View.GONE);
                }
                return false;
            }
        });

        parentsCheckbox = (TextView) findViewById(R.id.parentsCheckbox);
        setDrawableBackground(parentsCheckbox, R.color.transparent,R.color.darkGray,7);

        profsCheckbox = (TextView) findViewById(R.id.profsCheckbox);
        setDrawableBackground(profsCheckbox, R.color.transparent, R.color.darkGray, 7);

        loginCredential = getIntent().getStringExtra("loginCredential");

        responseListview = (SwipeMenuListView) findViewById(R.id.listView);
        responseListview.setMenuCreator(creator);
        // set height depending on the items
        scale = getResources().getDisplayMetrics().density;
        int dpHeightInPx = 0;
        // The list starts with zero height because it has no rows yet.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);
        responseListview.setLayoutParams(params);

        listAdapter= new newResponseListAdapter(this, responseIndexes);
        responseListview.setAdapter(listAdapter);
        responseListview.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        responseListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button added by creator.
                switch (index) {
                    case 0:
                        if(responseIndex >= 1) {
                            responseIndex--;

                            //adjust listview height
                            int dpHeightInPx = (int) ((responseIndex-1)*51*scale);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);
                            responseListview.setLayoutParams(params);

                            // Removes both the row number and its typed text at the swiped
                            // position; the remaining rows keep their numbers, so deleting row 2
                            // of 1,2,3 leaves hints 1 and 3.
                            listAdapter.deleteRow(position);

                        }
                        else{
                            Runnable ok = new Runnable() {
                                @Override
                                public void run() {

                                }
                            };

                            String msg = getResources().getString(R.string.administrationText10);


                            //dialog that display the message
                            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                            showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        // Shows today's date as the initial label in the device's default locale; calendarDate is
        // still null at this point, so a date must still be picked.
        SimpleDateFormat todayFormatter = new SimpleDateFormat("d MMM yyyy");
        String todayDate = todayFormatter.format(new Date());
        dateTxt.setText(todayDate);

    }

    /**
     * Toggles the calendar: a hidden calendar is shown with a listener attached, and a visible one
     * is hidden.
     */
    public void changeDate (View v){
        hideKeyboard();
        calendar = (CalendarView) findViewById(R.id.calendarView);
        //check if calendar is Gone or invisible
        if (calendar.getVisibility() == View.GONE || calendar.getVisibility() == View.INVISIBLE){

            calendar.setVisibility(View.VISIBLE);
            calendarShown = true;
            calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int day) {

                    TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
                    SimpleDateFormat formatter = new SimpleDateFormat ("d MMM yyyy");
                    // The calendar month is zero-based, matching GregorianCalendar, and the time
                    // is midnight of the chosen day.
                    calendarDate = new GregorianCalendar(year, month, day).getTime();
                    selectedDate = formatter.format(calendarDate); //returns date in d MMM yyyy format
                    dateTxt.setText(selectedDate);

                    // Whole days from now to the chosen midnight, truncated toward zero: picking
                    // today gives a gap of less than one day and so 0, no alert; picking yesterday
                    // gives about -1.5 days, which becomes -1 and shows the alert.
                    int diff = (int) ((calendarDate.getTime() - new Date().getTime())/ (24 * 60 * 60 * 1000));//number of days till calendar date
                    //display error alert if selected date is in the past
                    if (diff < 0){
                        Runnable ok = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        String msg = getResources().getString(R.string.administrationText11);


                        //dialog that display the message
                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, msg, ok,Constants.INFO_DIALOG);

                    }
                    // Any pick closes the calendar, whether or not the alert was shown.
                    calendar.setVisibility(View.GONE);
                    calendarShown = false;
                }
            });
        }
        //if it's visible close it
        else if (calendar.getVisibility() == View.VISIBLE){
            calendar.setVisibility(View.GONE);
            calendarShown= false;
        }
    }

    public void addResponse(View v) {
        // The new row takes the current counter as its number, before the counter is raised below.
        listAdapter.addRow(responseIndex);
        //adjust listview height
        int dpHeightInPx = (int) (responseIndex*51*scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);
        responseListview.setLayoutParams(params);

        responseIndex++;
    }

    /**
     * Returns false when a check fails and true otherwise, including when there is no connection
     * or after the confirmation dialog is shown.
     */
    public boolean sendSurvey (View v){
        if (isInternetAvailable(context)) {
            descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);

            items = new ArrayList<>();
            // Reads each answer back from the row views in the list, keeping the list's order.
            for (int i = 0; i < responseListview.getCount(); i++) {
                EditText responseText = (EditText) responseListview.getChildAt(i).findViewById(R.id.responseText);

                MSSurveyItem msSurveyItem = new MSSurveyItem();
                msSurveyItem.setItem(responseText.getText().toString());
                items.add(i, msSurveyItem);
            }

            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };

            String msg;
            View dialogView;
            // The checks run in this order, and only the first failing one is reported: question
            // text, at least one recipient, at least two answers, end date.
            if (descriptionEditText.getText().toString().isEmpty()) {
                msg = getResources().getString(R.string.administrationText23);

                //dialog that display the message
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                return false;
            }

            if (!forParents && !forProfs) {
                msg = getResources().getString(R.string.administrationText24);

                //dialog that display the message
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                return false;
            }

            // Two answers are the minimum, so one filled row is not enough; empty answer rows are
            // still counted.
            if (items.size() < 2) {
                msg = getResources().getString(R.string.administrationText10);

                //dialog that display the message
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                return false;
            }

            if (calendarDate == null) {
                msg = getResources().getString(R.string.administrationText25);

                //dialog that display the message
                dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                return false;
            }

            // Flags are set only after every check passes.
            for_parent = forParents ? "1" : "0";
            for_prof = forProfs ? "1" : "0";
            destinationSet = forParents || forProfs;

            // Repeats the checks above, which all hold by this point, so the confirmation dialog
            // always opens here.
            if (calendarDate != null && !descriptionEditText.getText().toString().isEmpty() && items.size() >= 2 && destinationSet) {

                Runnable ok1 = new Runnable() {
                    @Override
                    public void run() {
                        // The survey is sent only once the user accepts the two-button dialog.
                        addSurvey();
                    }
                };

                msg = getResources().getString(R.string.administrationText34);

                //dialog that display the two buttons
                dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                showTwoBtnsDialog(dialogView, msg, ok1, Constants.INFO_DIALOG);
            }
        }
        
        return true;
    }

    public void addSurvey(){
        MSServiceManager manager =MSServiceManager.getInstance();
        saveSurveyService = new MSService();

        MSSurvey newSurvey = new MSSurvey();
        // The login credential is sent as the survey's id.
        newSurvey.setId(loginCredential);
        newSurvey.setItems(items);
        newSurvey.setContent(descriptionEditText.getText().toString());

        if (calendarDate != null) {
            // Formats with a fixed ENGLISH locale so the server receives yyyy-MM-dd digits, e.g. 2
            // March as 03-02, whatever the device language.
            SimpleDateFormat forDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date_end = forDate.format(calendarDate);
            newSurvey.setDate_end(date_end);
        }
        newSurvey.setFor_parent(for_parent);
        newSurvey.setFor_prof(for_prof);

        manager.runSaveSurvey(saveSurveyService, this, newSurvey);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                // Tells the calling screen with "notifFrom" = "survey" that the survey was saved.
                Intent intent = new Intent();
                intent.putExtra("notifFrom", "survey");
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        String msg = getResources().getString(R.string.administrationText26);


        //dialog that display the message
        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
        showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        finishLoading();
        // Error reporting is left to BaseActivity once the loading state is cleared.
        super.onServiceFailed(service, error);
    }

    /**
     * Gives every row one left-swipe item, a red delete button 100 px wide, which is menu index 0
     * in the click handler.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() { // mise en place de SwipeMenuCreator

        @Override
        public void create(SwipeMenu menu) {

            // create button delete
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());

            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));

            // set item width
            deleteItem.setWidth(100);
            // set a icon
            deleteItem.setIcon(R.drawable.delete);

            // add to menu
            menu.addMenuItem(deleteItem);

        }
    };

    /**
     * Toggles the parents recipient: checked shows a green box with a check mark, and unchecked
     * goes back to the grey outline with only the text-style selector character, so nothing
     * visible.
     */
    public void setParentsChecked(View v) {

        TextView checkTxt = (TextView) v;
        if (!forParents) {
            setDrawableBackground(checkTxt, R.color.darkGreen, R.color.darkGreen, 7);
            checkTxt.setText("\u2714\ufe0e");
            forParents = true;
        } else if (forParents) {
            setDrawableBackground(checkTxt, R.color.transparent, R.color.darkGray, 7);
            checkTxt.setText("\ufe0e");
            forParents = false;
        }
    }

    /**
     * Same toggle as setParentsChecked, for the teachers recipient flag.
     */
    public void setProfsChecked(View v) {
        TextView checkTxt = (TextView) v;
        if (!forProfs) {
            setDrawableBackground(checkTxt, R.color.darkGreen, R.color.darkGreen, 7);
            checkTxt.setText("\u2714\ufe0e");
            forProfs = true;
        } else if (forProfs) {
            setDrawableBackground(checkTxt, R.color.transparent, R.color.darkGray, 7);
            checkTxt.setText("\ufe0e");
            forProfs = false;
        }
    }

}
