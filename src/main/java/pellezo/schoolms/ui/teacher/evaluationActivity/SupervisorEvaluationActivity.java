/*
 * Shows a class's evaluations to a supervising teacher, with one tab per evaluated module, and
 * opens a graph for one student's module evaluation. onCreate reads the class from the CLASS extra
 * and requests its evaluations. The reply builds the tabs and a ViewPager, and keeps tab and page
 * selection in step; selecting a tab asks the ClassEvaluationFragment at that position to fill
 * itself. Public getters expose the current tab index and the evaluation list, and
 * runGetModuleEvaluationsService requests one student's evaluation for the current tab's module,
 * whose reply opens EvaluationGraphActivity.
 */
package pellezo.schoolms.ui.teacher.evaluationActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.evaluation.MSClassEvaluation;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.parent.evaluationGraphActivity.EvaluationGraphActivity;

import java.util.List;

import retrofit.client.Response;

public class SupervisorEvaluationActivity extends BaseActivity
{

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter adapter;
    MSServiceManager manager;
    MSService getStudentsService;
    MSService getModuleEvalsService;
    /**
     * Null until the class-evaluation reply arrives, and set to that reply even when it is empty.
     */
    List<MSClassEvaluation> evaluations;
    List<MSStudentWithParents> students;
    MSService  serviceGetEvaluations;

    MSClassWithEvaluations clickedClass;

    String loginCredential;

    Context context = this;

    /**
     * True from the moment a drag is released into settling until the pager comes to rest, as
     * tracked by onPageScrollStateChanged.
     */
    Boolean userScrollChange = false;

    /**
     * The last scroll state seen, compared with the new state to detect the drag-to-settle and
     * settle-to-idle transitions.
     */
    int previousState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supervisor_eval_activity);

        // The class extra must be present: the title and both class requests read it.
        clickedClass = (MSClassWithEvaluations) getIntent().getSerializableExtra("CLASS");

        TextView textTitle = (TextView)findViewById(R.id.title);
        // The title is the header string, then a new line, then the class name in parentheses.
        textTitle.setText(getResources().getString(R.string.headerText16)+"\n"+"("+clickedClass.getName()+")");

        TextView back = (TextView)findViewById(R.id.back);
        String backStr = context.getResources().getString(R.string.headerText12);
        back.setText(backStr);

        loginCredential = getTeacherLoginCredential();
        getClassEvals();

    }

    private void getClassEvals()
    {
        if(isInternetAvailable(this))
        {
            // The manager is first assigned here, and only when online;
            // runGetModuleEvaluationsService later uses the same field.
            manager = MSServiceManager.getInstance();

            serviceGetEvaluations = new MSService(0);
            serviceGetEvaluations.addParam("id", loginCredential);
            serviceGetEvaluations.addParam("id_class", clickedClass.getId_class());
            manager.runGetClassEvaluations(serviceGetEvaluations, this);
        }
    }

    private void getStudentsList()
    {
        if(isInternetAvailable(this))
        {
            manager = MSServiceManager.getInstance();

            // Sends the credential and the class id to the class-students request.
            getStudentsService = new MSService();
            getStudentsService.addParam("id", loginCredential);
            getStudentsService.addParam("id_class", clickedClass.getId_class());
            manager.runGetClassStudents(getStudentsService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        finishLoading();
        if(service == serviceGetEvaluations)
        {
            evaluations = (List<MSClassEvaluation>) (List) data;
            final TextView noEvalFound = (TextView)findViewById(R.id.noEvalFound);
            LinearLayout eval_layout = (LinearLayout)findViewById(R.id.eval_layout);
            // Tabs, pager and listeners are set up only for a non-empty reply; otherwise tabLayout
            // and viewPager stay null.
            if(evaluations!= null && evaluations.size()!=0)
            {
                noEvalFound.setVisibility(View.GONE);
                eval_layout.setVisibility(View.VISIBLE);
                tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                viewPager = (ViewPager) findViewById(R.id.pager);

                // one tab per evaluated module, tagged with the module id
                for(MSClassEvaluation evalModule: evaluations)
                {
                    TabLayout.Tab tab = tabLayout.newTab();
                    // runGetModuleEvaluationsService reads this tag back and casts it to String,
                    // so the module id must be a String.
                    tab.setTag(evalModule.getId_module());
                    tab.setText(evalModule.getModule());
                    tabLayout.addTab(tab);
                }

                // The adapter is given the tab count, so tab position i and page position i line
                // up in the listeners below.
                adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int i)
                    {
                        // Swiping to page i selects tab i as well; selecting a different tab calls
                        // onTabSelected, so the fragment for a swiped-to page also gets filled.
                        viewPager.setCurrentItem(i, false);
                        tabLayout.getTabAt(i).select();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {
                        if (previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING)
                        {
                            userScrollChange = true;

                        }
                        else if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE)
                        {
                            userScrollChange = false;
                        }
                        previousState = state;
                    }

                });

                // This listener is registered after the tabs are added, so TabLayout's automatic
                // selection of the first tab during addTab does not reach it.
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {

                        viewPager.setCurrentItem(tab.getPosition());
                        int pos = tab.getPosition();
                        // instantiateItem is asked for the page at this position; the cast needs
                        // every page to be a ClassEvaluationFragment.
                        ClassEvaluationFragment fragment = (ClassEvaluationFragment) adapter.instantiateItem(viewPager, pos);
                        fragment.fillEvaluationData(pos);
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

        else if(service == getModuleEvalsService)
        {
            // This local list shadows the evaluations field, so the module reply never replaces
            // the class evaluations behind the tabs.
            List<MSEvaluation> evaluations = (List<MSEvaluation>)(List) data;
            // Only the first evaluation is used; an empty reply shows the no-evaluation message.
            if(evaluations == null || evaluations.isEmpty())
            {
                TextView noEvalFound = (TextView)findViewById(R.id.noEvalFound);
                // The toast reuses the text of the layout's no-evaluation view.
                Toast.makeText(context, noEvalFound.getText(), Toast.LENGTH_SHORT).show();
                return;
            }
            MSEvaluation moduleEval = evaluations.get(0);
            Intent intent = new Intent(context, EvaluationGraphActivity.class);
            intent.putExtra("moduleEval", moduleEval);
            startActivity(intent);
        }

    }

    /**
     * Valid only after a non-empty evaluation reply has created the pager; before that viewPager
     * is null.
     */
    public int getTabIndex()
    {
        return viewPager.getCurrentItem();
    }

    /**
     * Null until the class-evaluation reply has arrived.
     */
    public List<MSClassEvaluation> getEvaluations()
    {
        return evaluations;
    }

    public void runGetModuleEvaluationsService(String student_id)
    {
        // The module id comes from the tab matching the current page; this needs the pager, tabs
        // and manager to exist already, as they do after a non-empty evaluation reply.
        String moduleId = (String)tabLayout.getTabAt(viewPager.getCurrentItem()).getTag();
        getModuleEvalsService = new MSService();
        getModuleEvalsService.addParam("id", loginCredential);
        getModuleEvalsService.addParam("id_student", student_id);
        getModuleEvalsService.addParam("id_module",moduleId);
        manager.runGetTeacherModuleEvaluationsService(getModuleEvalsService, this);
    }


}
