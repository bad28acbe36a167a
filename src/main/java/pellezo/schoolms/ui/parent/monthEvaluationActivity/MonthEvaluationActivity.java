/*
 * Shows a student's evaluations per module as tabs, each tab backed by a MonthEvaluationFragment
 * page in a ViewPager. onCreate reads the student and the optional notification parameters, then
 * picks the teacher or the parent credential depending on the "fromAdmin" flag. It also builds the
 * score-to-mention map and, when the internet is available, starts a chain of two requests. When
 * module evaluations arrive, the two-week request starts; when that second response arrives, one
 * tab is built per module. Selecting a tab fills the matching fragment with week evaluations, a
 * count and a graph. The public getters and draw expose this state and the base chart drawing to
 * other classes.
 */
package pellezo.schoolms.ui.parent.monthEvaluationActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class MonthEvaluationActivity extends BaseActivity {

    /**
     * Refers to the activity itself, and the map initializer below reads resources through it.
     */
    Context context = this;

    PagerAdapter adapter;
    private MSService serviceGetTwoWeeksEvaluations;
    private MSService serviceGetModuleEvaluations;
    private String loginCredential;
    private MSStudent student;
    /**
     * Filled by the two-week request with one entry per tab, in tab order; it stays null until
     * that response arrives.
     */
    List<MSEvaluation> evaluations;
    /**
     * Filled by the module evaluations request, which always completes before the tabs exist.
     */
    List<MSEvaluation> evaluationsGraph;
    private MSServiceManager manager;
    /**
     * Maps a score from 1 to 5 to a localized mention, while 0 maps to an empty label.
     */
    Map<Integer, String> MAP_ID_MENTION;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * True between a drag that starts settling and the return to idle; it is only written in this
     * class.
     */
    Boolean userScrollChange = false;
    int previousState;
    MSNotifParams notifParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.month_evaluation_activity);
        student = (MSStudent) getIntent().getSerializableExtra("STUDENT");
        setAllTextsStyle((LinearLayout)findViewById(R.id.eval_layout), "fonts/Montserrat-Regular.otf");

        Intent intent = getIntent();
        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.homeText6) + "\n(" + student.getFirst_name() + ")");

        manager = MSServiceManager.getInstance();

        Boolean fromAdmin = intent.getBooleanExtra("fromAdmin", false);
        // A screen opened from admin uses the teacher credential and keeps the default back text.
        if (fromAdmin) loginCredential = getTeacherLoginCredential();
        else{
            ((TextView)findViewById(R.id.back)).setText(R.string.headerText17);
            loginCredential = getParentLoginCredential();
        }

        // Double-brace initialization creates an anonymous HashMap subclass that reads strings
        // through the outer activity's context.
        MAP_ID_MENTION = new HashMap<Integer, String>(){{
            put(0,"");
            put(1, MonthEvaluationActivity.this.context.getResources().getString(R.string.veryBad));
            put(2, MonthEvaluationActivity.this.context.getResources().getString(R.string.bad));
            put(3, MonthEvaluationActivity.this.context.getResources().getString(R.string.medium));
            put(4, MonthEvaluationActivity.this.context.getResources().getString(R.string.good));
            put(5, MonthEvaluationActivity.this.context.getResources().getString(R.string.excellent));
        }};

        // Without internet no request runs, so no tabs are ever built.
        if (isInternetAvailable(context)) runServices();
    }

    private void runServices() {
        // Without a student no request runs.
        if (student!=null){
            serviceGetModuleEvaluations = new MSService(0);
            serviceGetModuleEvaluations.addParam("id", loginCredential);
            serviceGetModuleEvaluations.addParam("id_student", student.getId_student());
            manager.runGetModuleEvaluationsService(serviceGetModuleEvaluations, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // Called for each successful response, before either branch below.
        finishLoading();

        // The two requests are chained: the two-week request starts only here, so evaluationsGraph
        // is already set when the tabs are created.
        if (service == serviceGetModuleEvaluations){
            // The cast passes through Object because a List<MSObject> cannot be cast directly to a
            // List<MSEvaluation>; the cast is unchecked.
            evaluationsGraph = (List<MSEvaluation>) (Object) data;
            //set weeks evaluations
            serviceGetTwoWeeksEvaluations = new MSService(0);
            serviceGetTwoWeeksEvaluations.addParam("id", loginCredential);
            serviceGetTwoWeeksEvaluations.addParam("id_student", student.getId_student());
            manager.runGetTwoWeeksEvaluationsService(serviceGetTwoWeeksEvaluations, this);
        }

        // This is not an else-if, but the two-week service object is created anew above, so a
        // first-step response never matches this branch.
        if (service == serviceGetTwoWeeksEvaluations){

            evaluations = (List<MSEvaluation>) (Object) data;

            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            viewPager = (ViewPager) findViewById(R.id.pager);

            for (MSEvaluation evalModule : evaluations){
                TabLayout.Tab tab = tabLayout.newTab();
                // The module id in the tag is what the notification matching below compares
                // against.
                tab.setTag(evalModule.getId_module());
                tab.setText(evalModule.getModule());
                tabLayout.addTab(tab);
            }

            // The adapter receives the tab count, so pages and tabs match one to one in list
            // order.
            adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);

            if (notifParams != null){

                for(int i = 0; i < tabLayout.getTabCount(); i++){
                    if (tabLayout.getTabAt(i).getTag() != null &&
                            tabLayout.getTabAt(i).getTag().equals(notifParams.getId_module())){

                        final int pos = i;
                        // Posted to run 100 ms later. It selects the tab and fills its fragment
                        // itself, rather than relying on the tab listener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.getTabAt(pos).select();
                                // instantiateItem returns the page for this position, and the cast
                                // relies on PagerAdapter producing MonthEvaluationFragment pages.
                                MonthEvaluationFragment fragment = (MonthEvaluationFragment) adapter.instantiateItem(viewPager, pos);
                                fragment.presentWeeksEval(pos);
                                fragment.setEvalCount(evaluations.get(pos).getClassEvals());
                                fragment.setEvalData(pos);
                            }
                        }, 100);
                    }
                }

                // Sets each tab's text again by index, which works because tabs were added in the
                // same order as evaluations.
                int i = 0;
                for (MSEvaluation evalModule : evaluations){
                    tabLayout.getTabAt(i).setText(evalModule.getModule());
                    i++;
                }
                // With notification parameters the stock listener keeps the tabs in sync with
                // swipes; otherwise the custom listener below does so.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            }
            else{
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Jumps without animation and selects the matching tab, which lets the tab
                        // listener fill the page.
                        viewPager.setCurrentItem(i, false);
                        tabLayout.getTabAt(i).select();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // A drag followed by settling marks a user scroll, and settling followed
                        // by idle clears the mark.
                        if (previousState == ViewPager.SCROLL_STATE_DRAGGING
                                && state == ViewPager.SCROLL_STATE_SETTLING) {
                            userScrollChange = true;

                        } else if (previousState == ViewPager.SCROLL_STATE_SETTLING
                                && state == ViewPager.SCROLL_STATE_IDLE) {
                            userScrollChange = false;
                        }

                        previousState = state;
                    }
                });

            }

            // pos indexes both tabs and evaluations. For example, tapping the third tab gives pos
            // 2, which moves the pager to page 2 and uses evaluations.get(2) for the class count.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    int pos = tab.getPosition();
                    MonthEvaluationFragment fragment = (MonthEvaluationFragment) adapter.instantiateItem(viewPager, pos);
                    fragment.presentWeeksEval(pos);

                    fragment.setEvalCount(evaluations.get(pos).getClassEvals());
                    fragment.setEvalData(pos);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    public int getTabIndex(){

        // Valid only after the two-week response has assigned viewPager.
        return viewPager.getCurrentItem();
    }

    public List<MSEvaluation> getEvaluations(){
        return evaluations;
    }

    public List<MSEvaluation> getEvaluationsGraph(){
        return evaluationsGraph;
    }

    /**
     * Multiplies by the screen density and rounds half up. For example, 7 at density 1.5 gives
     * 10.5 + 0.5 = 11.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Public wrapper that lets callers holding this activity use the base drawGraph.
     */
    public void draw(Context context, LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> vals1){
        drawGraph(context, mChart,  xVals, vals1);
    }
}
