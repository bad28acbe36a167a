/*
 * Shows, for the class passed in the "CLASS" intent extra, a read-only list of exams grouped by
 * module in an expandable list. onCreate fills the header and reads the teacher credential, then
 * runService asks the service manager for the supervisor's exams. The reply arrives in
 * onServiceSuccess. An empty or null result shows the no-exam message. Otherwise it builds an
 * ordered list of module names and a module-to-exams map, and hands both to SupervisorExamsAdapter
 * with the matching entity ids. clickedClass and loginCredential must be set before runService is
 * called.
 */
package pellezo.schoolms.ui.teacher.notesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.model.note.MSModuleWithExams;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class SupervisorExamsListActivity extends BaseActivity {

    /**
     * Set to this in the constructor; used only for the internet-availability check.
     */
    Context context;

    MSServiceManager manager;
    String loginCredential;

    /**
     * Kept as a field so onServiceSuccess can recognise its own reply by reference.
     */
    MSService getExamsService;

    MSClassWithEvaluations clickedClass;

    List<MSModuleWithExams> examWithStudentsNotes;

    public SupervisorExamsListActivity() {
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.supervisor_examslist_activity);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.exams_list_layout);
        setAllTextsStyle(mainLayout, "fonts/Montserrat-Light.otf");

        Intent intent = getIntent();
        // The code below dereferences clickedClass without a null check, so the caller must put an
        // MSClassWithEvaluations under "CLASS".
        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");

        Button addNewBtn = (Button) findViewById(R.id.addNewBtn);
        // This screen only lists exams, so the shared layout's add button is hidden.
        addNewBtn.setVisibility(View.GONE);

        TextView textTitle = (TextView) findViewById(R.id.title);
        // With a room the header ends in "(room-tag)", for example "(B2-MATH)"; without one it
        // falls back to "(class name)".
        if (clickedClass.getClass_room() != null)
            textTitle.setText(getResources().getString(R.string.headerText9) + "\n(" + clickedClass.getClass_room() + "-" + clickedClass.getModuleTag() + ")");
        else
            textTitle.setText(getResources().getString(R.string.headerText9) + "\n" + "(" + clickedClass.getName() + ")");

        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(R.string.headerText12);

        // Read before runService, which sends it as the "id" parameter.
        loginCredential = getTeacherLoginCredential();

        runService();
    }

    public void runService() {
        // Without a connection no request is made.
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getExamsService = new MSService();
            getExamsService.addParam("id", loginCredential);
            getExamsService.addParam("id_class", clickedClass.getId_class());

            // The manager receives this activity, and the result is delivered through
            // onServiceSuccess.
            manager.runGetSupervisorExams(getExamsService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> objects, Response r) {

        // Called before the service check, so the loading state ends whichever request answered.
        finishLoading();

        if (service == getExamsService) {

            // Unchecked reinterpretation through List<?>; every element is assumed to be an
            // MSModuleWithExams.
            examWithStudentsNotes = (List<MSModuleWithExams>) (List<?>) objects;

            ExpandableListView expListView = (ExpandableListView) findViewById(R.id.modules_exams_list);
            TextView noExamTxt = (TextView) findViewById(R.id.noExamTxt);

            if (examWithStudentsNotes == null || examWithStudentsNotes.size()==0) {
                expListView.setVisibility(View.INVISIBLE);
                noExamTxt.setVisibility(View.VISIBLE);
            } else {
                expListView.setVisibility(View.VISIBLE);
                noExamTxt.setVisibility(View.INVISIBLE);

                // Uses the same getModule() != null filter as createExamsGroupList, so
                // entities.get(i) belongs to groupList.get(i).
                List<String> entities = new ArrayList<>();
                for (MSModuleWithExams moduleWithExams : examWithStudentsNotes) {
                    if (moduleWithExams.getModule() != null)
                        entities.add(moduleWithExams.getId_entity());
                }

                List<String> groupList = createExamsGroupList(examWithStudentsNotes);
                Map<String, List<MSExamWithStudentsNote>> examsCollection = createExamsCollection(examWithStudentsNotes);
                // The group list gives the adapter its row order, and the map gives each group's
                // children by module name.
                ExpandableListAdapter expListAdapter = new SupervisorExamsAdapter(this, groupList, examsCollection, clickedClass, entities);
                expListView.setAdapter(expListAdapter);
            }
        }
    }

    //Method to create the module list with the exams
    protected List<String> createExamsGroupList(List<MSModuleWithExams> modulesWithExams) {
        // Keeps the server order and skips modules with no name; a repeated name appears once per
        // occurrence.
        List<String> groupList = new ArrayList<>();

        for (MSModuleWithExams moduleWithExams : modulesWithExams) {
            if (moduleWithExams.getModule() != null)
                groupList.add(moduleWithExams.getModule());
        }

        return groupList;
    }

    //Method to create the exams collection
    protected Map<String, List<MSExamWithStudentsNote>> createExamsCollection(List<MSModuleWithExams> modulesWithExams) {
        // LinkedHashMap keeps first-insertion order. A repeated module name keeps its first
        // position but takes the later exams list. A null module name is stored under the null
        // key, which groupList never contains.
        Map<String, List<MSExamWithStudentsNote>> examsCollection = new LinkedHashMap<>();

        for (MSModuleWithExams moduleWithExams : modulesWithExams) {
            List<MSExamWithStudentsNote> exams = moduleWithExams.getExams();
            examsCollection.put(moduleWithExams.getModule(), exams);
        }

        return examsCollection;
    }
}
