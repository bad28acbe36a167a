/*
 * Displays one survey's question, its items with vote counts and percentages, and a pie chart of
 * the votes. A non-admin user can vote on a survey that is not achieved, and an admin can delete
 * it. onCreate either takes the survey from the intent and calls setData at once, or, when opened
 * from a notification, fetches the survey and calls setData from onServiceSuccess. A vote goes
 * from an item's click listener through a confirmation dialog to selectRdbtn, which recomputes the
 * on-screen counts and new chart entries, and then to postSurvey; the chart is redrawn with those
 * entries once the save succeeds. The adapter and selectRdbtn share responseSet, responsePosition,
 * newResponse, survey_count and results.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.model.survey.MSSurveyItem;
import pellezo.schoolms.model.survey.MSSurveyResponse;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class sondageDetailsActivity extends BaseActivity {

    /**
     * The survey being shown; in the notification path it is replaced by the first survey the
     * service returns.
     */
    MSSurvey survey;
    /**
     * The survey's items in list order, so index i is also the row index and the list position
     * that selectRdbtn pairs with row views.
     */
    List<MSSurveyItem> results;

    TextView sondage_title;
    TextView sondage_count;
    LinearLayout surveyLayout;
    TextView achievedText;

    TextView itemRadioBtn;
    TextView votesText;
    ListView items_listview;

    /**
     * Set by the adapter when it renders the row matching the user's earlier response, and cleared
     * by selectRdbtn once that row's count has been decremented.
     */
    boolean responseSet = false;
    int responsePosition;
    /**
     * True while the user has no recorded response, so that the first vote adds one to
     * survey_count exactly once.
     */
    boolean newResponse = false;
    String responseId;

    //MPAndroidChart lib for Piechart
    PieChart pieChart;
    /**
     * labels holds the labels setData draws; newLabels and newEntries are built by selectRdbtn and
     * drawn only after the save succeeds.
     */
    ArrayList<String> labels, newLabels;
    ArrayList<Entry> newEntries;

    /**
     * Parent id if one exists, else teacher id, in the notification path; runDeleteSurvey
     * overwrites it with the teacher id. postSurvey sends it as the responder only when opened
     * from a notification.
     */
    String loginCredential;

    //Web Service manager
    MSServiceManager manager;
    MSService getOneSurveyService;
    MSService serviceSaveSurveyResponse;
    MSService serviceDeleteSurvey;

    //if user has opened details from a notification
    MSNotifParams notifParams;

    /**
     * Total votes, used as the divisor for every percentage; a value of 0 suppresses the chart and
     * shows 0%.
     */
    int survey_count;
    SondageDetailsAdapter adapter;
    /**
     * Decides in the adapter whether rows are votable or read-only.
     */
    boolean achieved;

    String teacherOrParent; // "admin" shows the delete button

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sondage_details);

        ((TextView)findViewById(R.id.title)).setText(R.string.administrationText1);
        ((TextView)findViewById(R.id.back)).setText(R.string.direction);

        Intent intent = getIntent();

        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        teacherOrParent = intent.getStringExtra("teacherOrParent");


        // Only the exact role string "admin" reveals the delete button.
        if(teacherOrParent != null && teacherOrParent.equals("admin")){
            Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
            deleteBtn.setVisibility(View.VISIBLE);
        }

        sondage_title = (TextView) findViewById(R.id.sondage_content);
        surveyLayout = (LinearLayout) findViewById(R.id.surveyLayout);
        achievedText = (TextView) findViewById(R.id.achieved);
        items_listview = (ListView) findViewById(R.id.items_listview);

        // Defaults to 0 when the extra is absent; the notification path recomputes it from item
        // counts instead.
        survey_count = intent.getIntExtra("survey_count", 0);
        survey = (MSSurvey) intent.getSerializableExtra("survey");

        if(notifParams != null)
        {
            String id_survey = notifParams.getId();

            //get logged in parent or teacher id
            String parentLoginID = getParentLoginCredential();
            String teacherLoginID = getTeacherLoginCredential();

            // A parent credential takes precedence over a teacher credential.
            if(parentLoginID != null)
                loginCredential = parentLoginID;
            else
                loginCredential = teacherLoginID;

            // Without a connection nothing is fetched and setData never runs, so the screen keeps
            // its layout defaults.
            if( isInternetAvailable(context) ) {
                manager = MSServiceManager.getInstance();
                getOneSurveyService = new MSService(0);
                getOneSurveyService.addParam("id", loginCredential);
                getOneSurveyService.addParam("id_survey", id_survey);

                // The reply comes back through onServiceSuccess, matched by reference against
                // getOneSurveyService.
                manager.runGetOneSurvey(getOneSurveyService, this);
            }

        }
        else
            setData();
    }

    /**
     * Asks for confirmation first; runDeleteSurvey runs only when the dialog's ok action fires.
     */
    public void deleteSurvey(View v){
        View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                runDeleteSurvey();
            }
        };
        String msg = getResources().getString(R.string.deleteSurvey);
        showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
    }

    public void runDeleteSurvey(){
        if(isInternetAvailable(context)) {

            loginCredential = getTeacherLoginCredential();

            manager = MSServiceManager.getInstance();
            serviceDeleteSurvey = new MSService(0);

            serviceDeleteSurvey.addParam("id", loginCredential);
            serviceDeleteSurvey.addParam("id_survey", survey.getId_survey());

            // On success the serviceDeleteSurvey branch of onServiceSuccess shows a message, then
            // returns to the survey list.
            manager.runDeleteSurvey(serviceDeleteSurvey,this);
        }
    }

    /**
     * Needs survey to be set; it fills the header, the item list and, when there are votes, the
     * pie chart.
     */
    public void setData(){
        results = survey.getItems();

        sondage_title.setText(survey.getContent());

        sondage_count = (TextView) findViewById(R.id.sondage_count);
        sondage_count.setText(Integer.toString(survey_count) + ' ' +getResources().getString(R.string.administrationText16));

        //if survey has been achieved
        if(survey.getAchieved().equals("1")) {
            sondage_title.setBackgroundResource(R.color.yellowTriangle);
            surveyLayout.setBackgroundResource(R.color.yellowTriangle);
            achievedText.setVisibility(View.VISIBLE);
            achieved = true;

        }
        else achieved = false;

        //if Response field is null or if it's -1 then this means the survey hasnt been responded to yet by the user
        if((survey.getResponse() == null || survey.getResponse().equals("-1")))
            newResponse = true;

        //parameters to expand listview in scroll layout
        final float scale = getResources().getDisplayMetrics().density;
        // For example, 4 items at density 2.0 give 4*50*2 = 400 px, tall enough that the list
        // shows every row without scrolling inside the outer scroll layout.
        int dpHeightInPx = (int) (survey.getItems().size()*50*scale); //50dp row height * number of items * scale
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpHeightInPx);
        items_listview.setLayoutParams(params);

        adapter = new SondageDetailsAdapter(sondageDetailsActivity.this);

        // Row indices follow list order, so rowIndex equals position; the adapter relies on this
        // for responsePosition and for alternating row colors.
        int row=0;
        for(MSSurveyItem item : results){
            item.setRowIndex(row);
            adapter.addItem(item);
            row++;
        }
        items_listview.setAdapter(adapter);


        //Piechart datasets
        ArrayList<Entry> entries = new ArrayList<>();
        // i counts only items with votes, so entry x-indices stay contiguous and line up with
        // labels, which skip the same items. For counts "3","0","2", the entries are (3,0) and
        // (2,1), the labels are the first and third items, and totalCount is 5.
        int i = 0;
        int totalCount = 0;
        for (MSSurveyItem result : results) {
            int count = Integer.parseInt(result.getCount());
            if(!result.getCount().equals("0")) {
                entries.add(new Entry(count, i));
                totalCount += count;
                i++;
            }
        }

        labels = new ArrayList<>();
        for(MSSurveyItem result : results)
            //Avoid items with 0 votes
            if(!result.getCount().equals("0"))
                labels.add(result.getItem());

        //draw Piechart after filling x and y values
        //if survey has no votes yet, don't draw piechart
        if(survey_count != 0) {
            drawPiechart(entries, labels, totalCount);
        }
    }

    /**
     * Each entry's x-index must match its position in labels, so both lists have to skip the same
     * zero-count items.
     */
    public void drawPiechart(ArrayList<Entry> entries, ArrayList<String> labels, int totalCount){
        pieChart = (PieChart) findViewById(R.id.chart);
        pieChart.animate();

        PieDataSet dataset = new PieDataSet(entries, "");

        PieData data = new PieData(labels, dataset);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);

        pieChart.setData(data);
        // The chart turns each slice into its share of the sum, and PercentFormatter adds the
        // percent sign.
        pieChart.setUsePercentValues(true);

        pieChart.setRotationAngle(0f);

        pieChart.setHoleRadius(30);
        pieChart.setTransparentCircleRadius(30);
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        pieChart.setDescription("");

        //set colors of slices
        int[] colors = {ContextCompat.getColor(this, R.color.darkGreen),
                ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.lightBlue),
                ContextCompat.getColor(this, R.color.magenta),
                ContextCompat.getColor(this, R.color.darkGold),
                ContextCompat.getColor(this, R.color.red),
                ContextCompat.getColor(this, R.color.purple)};

        dataset.setColors(colors);
        pieChart.invalidate();
        pieChart.setData(data);
    }

    /**
     * Picks the branch by comparing the finished MSService with the instance kept in each field,
     * so each field must hold the exact object that was passed to the manager.
     */
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> arrayList, Response response)
    {
        finishLoading();

        if (service == serviceSaveSurveyResponse)
        {
            // Uses the entries selectRdbtn prepared before posting, so the chart changes only
            // after the server accepts the vote.
            drawPiechart(newEntries, newLabels, survey_count);

            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };

            String msg = getResources().getString(R.string.administrationText18);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);
        }

        else if (service == getOneSurveyService)
        {
            // Relies on the manager returning MSSurvey objects for this service.
            List <MSSurvey> oneSurvey = (List <MSSurvey>)(List <?>) arrayList;

            if (oneSurvey != null && oneSurvey.size() != 0) {
                survey = oneSurvey.get(0);
                // No count comes from an intent here, so the total is the sum of item counts; for
                // example, counts "2" and "5" give 7.
                survey_count = 0;
                if(survey.getItems().size() != 0) {
                    for (int i = 0; i < survey.getItems().size(); i++)
                        survey_count += Integer.parseInt(survey.getItems().get(i).getCount());
                }
                // Runs only if at least one survey came back; an empty or null list leaves the
                // screen unfilled.
                setData();
            }
        }

        else if (service == serviceDeleteSurvey)
        {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                    // Runs after the user dismisses the success dialog and reopens the survey list
                    // with the same role.
                    Intent intent = new Intent(context,AdministrationActivity.class);
                    intent.putExtra("notifFrom", "survey");
                    intent.putExtra("teacherOrParent", teacherOrParent);
                    startActivity(intent);
                    finish();
                }
            };

            String msg = getResources().getString(R.string.surveyDeleted);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);

        }


    }

    @Override
    public void back(View v) {
        // A notification-opened screen just closes; otherwise the survey list is restarted
        // explicitly.
        if(notifParams != null)
            finish();
        else {
            Intent intent = new Intent(this,AdministrationActivity.class);
            intent.putExtra("notifFrom", "survey");
            intent.putExtra("teacherOrParent", teacherOrParent);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Updates every row for the newly chosen item. The chosen item shows its stored count plus one
     * without changing results, and the previous response's stored count is decremented in
     * results. The chart entries are rebuilt, skipping zero counts.
     */
    public void selectRdbtn(String itemId){
        newEntries = new ArrayList<>();
        newLabels = new ArrayList<>();

        //in case this is the first response
        if(newResponse) {
            // For example, survey_count 4 becomes 5, and every percentage below divides by 5.
            survey_count ++;
            sondage_count.setText(Integer.toString(survey_count) + ' ' + getResources().getString(R.string.administrationText16));
            newResponse = false;
        }

        for(int i=0; i<items_listview.getCount(); i++)
        {
            // Row i's view is paired with results.get(i), which depends on the row order set in
            // setData.
            View row = items_listview.getChildAt(i);
            itemRadioBtn = (TextView) row.findViewById(R.id.itemRBtn);

            TextView itemText = (TextView) row.findViewById(R.id.itemText);

            votesText = (TextView) row.findViewById(R.id.votesNbr);
            //set checked the eligible rdbtn
            if(itemId == itemRadioBtn.getTag()) {
                setChecked(itemRadioBtn, true);
                // For example, a stored count of 2 with survey_count 5 shows 3 votes (60%);
                // integer division truncates, so 3*100/5 = 60.
                int itemCount = Integer.parseInt(results.get(i).getCount()) + 1;
                votesText.setText(Integer.toString(itemCount) + ' ' + getResources().getString(R.string.administrationText17)
                        + " (" +Integer.toString(itemCount*100/survey_count) + "%)");

                newEntries.add(new Entry(itemCount, newEntries.size()));
                newLabels.add(itemText.getText().toString());
            }
            else{
                setChecked(itemRadioBtn, false);
                //initialise votesText for unselected items
                if(!responseSet || i!=responsePosition){
                    int count = Integer.parseInt(results.get(i).getCount());
                    votesText.setText(results.get(i).getCount() + ' ' + getResources().getString(R.string.administrationText17)
                            + " (" + Integer.toString(count*100/survey_count) + "%)");

                    if(!results.get(i).getCount().equals("0")) {
                        newEntries.add(new Entry(count, newEntries.size()));
                        newLabels.add(itemText.getText().toString());
                    }
                }
                //decrement previous response vote count if it exists
                else if(responseSet && i==responsePosition){
                    // For example, a stored count of 3 becomes 2 and is written back to results,
                    // so the next vote starts from the corrected count.
                    int responseCount = Integer.parseInt(results.get(responsePosition).getCount()) - 1;
                    results.get(responsePosition).setCount(Integer.toString(responseCount));
                    votesText.setText(Integer.toString(responseCount) + ' ' +
                            getResources().getString(R.string.administrationText17) + " (" + Integer.toString(responseCount*100/survey_count) + "%)");

                    if(responseCount != 0) {
                        newEntries.add(new Entry(responseCount, newEntries.size()));
                        newLabels.add(itemText.getText().toString());
                    }

                    // Cleared so that a later change of choice does not decrement this item again.
                    responseSet = false;
                }

            }
        }

    }


    //set checked or unchecked for the text view looking like a checkbox
    public void setChecked(View v, boolean checked)
    {
        // Checked shows a heavy check mark on a light blue fill; unchecked shows no visible mark
        // on white. U+FE0E asks for text rather than emoji presentation.
        TextView checkTxt = (TextView) v;

        if (checked)
        {
            setDrawableBackground(checkTxt, R.color.lightBlue, R.color.lightBlue, 10);
            checkTxt.setText("\u2714\ufe0e");
        }

        else
        {
            setDrawableBackground(checkTxt, R.color.white, R.color.darkGray, 10);
            checkTxt.setText("\ufe0e");
        }
    }

    /**
     * When opened from a notification the responder is the login credential; otherwise it is
     * survey.getId(). A successful save redraws the chart and shows a confirmation.
     */
    public void postSurvey(String id_survey, String id_survey_item){

        if(isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            serviceSaveSurveyResponse = new MSService(0);

            MSSurveyResponse msSurveyResponse = new MSSurveyResponse();
            if(notifParams != null)
                msSurveyResponse.setId(loginCredential);
            else
                msSurveyResponse.setId(survey.getId());
            msSurveyResponse.setId_survey(id_survey);
            msSurveyResponse.setId_survey_item(id_survey_item);

            manager.runSaveSurveyResponse(serviceSaveSurveyResponse, this, msSurveyResponse);
        }
    }

    public class SondageDetailsAdapter extends ListDataAdapter
    {
        Context context;

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public SondageDetailsAdapter(Context context) {

            this.context = context;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            // Only MSSurveyItem entries produce a row; anything else returns the view passed in
            // unchanged.
            Object item = getItem(pos);

            if (item instanceof MSSurveyItem)
            {
                final MSSurveyItem surveyItem = (MSSurveyItem) item;
                // Each call inflates a fresh row, so the holder set as tag is rebuilt every time.
                final ViewHolder holder = new ViewHolder();

                // A votable row is used only for a survey that is not achieved, viewed by a
                // non-admin; all other cases get the read-only layout.
                if(!achieved && (teacherOrParent == null || !teacherOrParent.equals("admin"))){
                    v = LayoutInflater.from(context).inflate(R.layout.sondage_notachieved_adapter, null);

                    holder.itemText = (TextView) v.findViewById(R.id.itemText);
                    holder.itemText.setText(surveyItem.getItem());

                    holder.itemRBtn = (TextView) v.findViewById(R.id.itemRBtn);
                    holder.itemRBtn.setTag(surveyItem.getId_survey_item());

                    holder.itemRBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                            Runnable ok = new Runnable() {
                                @Override
                                public void run() {

                                    // The screen is updated first and the vote posted second; the
                                    // chart waits for the save to succeed.
                                    selectRdbtn(surveyItem.getId_survey_item());
                                    postSurvey(survey.getId_survey(), v.getTag().toString());
                                }
                            };
                            String msg = getResources().getString(R.string.administrationText28);
                            showTwoBtnsDialog(context, dialogView, msg, ok, Constants.INFO_DIALOG);
                        }
                    });


                    // Runs each time this row is rendered, marking the earlier answer and
                    // recording its position so selectRdbtn can take one vote off it when the
                    // choice changes.
                    if(survey.getResponse() != null && survey.getResponse().equals(surveyItem.getId_survey_item()))
                    {
                        setChecked(holder.itemRBtn, true);
                        //remember the previous response so its count can be decremented on a new choice
                        responseId = survey.getResponse();
                        responsePosition = surveyItem.getRowIndex();
                        responseSet = true;
                    }
                    else
                        setChecked(holder.itemRBtn, false);

                }
                else{
                    v = LayoutInflater.from(context).inflate(R.layout.sondage_achieved_adapter, null);

                    holder.itemText = (TextView) v.findViewById(R.id.itemText);
                    holder.itemText.setText(surveyItem.getItem());
                }


                holder.votesNbr = (TextView) v.findViewById(R.id.votesNbr);
                int count = Integer.parseInt(surveyItem.getCount());
                // Guards the percentage against division by zero when nobody has voted.
                if(survey_count != 0) {
                    holder.votesNbr.setText(surveyItem.getCount() + ' ' + context.getResources().getString(R.string.administrationText17)
                            + " (" + Integer.toString(count * 100 / survey_count) + "%)");
                }else {
                    holder.votesNbr.setText(surveyItem.getCount() + ' ' + context.getResources().getString(R.string.administrationText17)
                            + " (0%)");
                }


                holder.surveyDetailsRow = (RelativeLayout) v.findViewById(R.id.surveyDetailsRow);
                // Rows with even indices get the gray background, giving alternating stripes.
                if ((surveyItem.getRowIndex()) % 2 == 0)
                    holder.surveyDetailsRow.setBackgroundResource(R.color.headerGray);

                v.setTag(holder);
            }

            return v;
        }

        public class ViewHolder
        {
            public TextView itemText;
            public TextView itemRBtn;
            public TextView votesNbr;
            public RelativeLayout surveyDetailsRow;
        }
    }

}
