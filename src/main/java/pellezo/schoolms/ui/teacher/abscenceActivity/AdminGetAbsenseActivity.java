/*
 * Lists absent students with their days for a class, either the one from the "CLASS" extra or,
 * when "fromAdmin" is set, whichever class the user picks in a spinner. Both paths build an
 * MSService carrying the login credential, hand it to the shared MSServiceManager with this
 * activity as callback, and keep it in a field. onServiceSuccess tells the two responses apart by
 * comparing the returned service with those fields. A classes response fills the spinner and
 * registers this activity as its listener, and each selection starts a new absences request whose
 * result fills a list through GetAbscenceAdapter.
 */
package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class AdminGetAbsenseActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    Context context = this;
    MSServiceManager manager;
    MSService getAllClassesService, getAbsentsService;
    ListView students_listView;
    /**
     * False when the extra is absent, which selects the single-class path.
     */
    Boolean fromAdmin;

    MSTeacherWithModulesAndClasses teacher;
    MSClassWithEvaluations clickedClass;
    List <MSClassWithEvaluations> classesWithStudents = new ArrayList<>();
    GetAbscenceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abscence_get_activity);
        TextView textTitle = (TextView)findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.absents));

        Intent getIntent = getIntent();
        teacher = (MSTeacherWithModulesAndClasses) getIntent.getSerializableExtra("TEACHER");
        clickedClass = (MSClassWithEvaluations) getIntent.getSerializableExtra("CLASS");
        fromAdmin = getIntent.getBooleanExtra("fromAdmin", false);

        // Opened from the director's home, the classes fill the spinner, whose selection loads
        // the absences; otherwise the "CLASS" extra must be present, or this call throws.
        if (fromAdmin) getAllClasses(); else getAbsentsList(clickedClass.getId_class());
    }

    /**
     * Fills the spinner with every class of the school.
     */
    public void getAllClasses() {
        manager = MSServiceManager.getInstance();

        getAllClassesService = new MSService();
        // Carries only the credential; no class filter is sent for this request.
        getAllClassesService.addParam("id", getTeacherLoginCredential());

        manager.runGetAllClasses(getAllClassesService, this);
    }

    public void getAbsentsList(String id_class) {

        manager = MSServiceManager.getInstance();

        // Replaced on every selection, so when the user changes class before an earlier reply
        // arrives, that older reply no longer matches and is ignored.
        getAbsentsService = new MSService();
        getAbsentsService.addParam("id", getTeacherLoginCredential());
        getAbsentsService.addParam("id_class", id_class);

        manager.runGetAbsents(getAbsentsService, this);

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        // The views are looked up on every callback, whichever service answered.
        students_listView = (ListView) findViewById(R.id.students_listView);
        TextView noAbsentsTxt = (TextView) findViewById(R.id.noAbsentsTxt);

        if(service == getAbsentsService) {
            // Unchecked cast through List<?>; a non-student element only fails when the adapter
            // reads it.
            List<MSStudent> students = (List<MSStudent>) (List<?>) data;
            if(students != null && students.size() != 0){

                // GONE rather than INVISIBLE, so the hidden view gives up its space in the layout.
                noAbsentsTxt.setVisibility(View.GONE);
                students_listView.setVisibility(View.VISIBLE);

                // A new adapter per response replaces the list shown for the previously selected
                // class.
                adapter = new GetAbscenceAdapter(context, students);

                students_listView.setAdapter(adapter);

            } else {
                //No results
                noAbsentsTxt.setVisibility(View.VISIBLE);
                students_listView.setVisibility(View.GONE);
            }
        }
        else if(service == getAllClassesService) {

            List <MSClassWithEvaluations> classes = (List<MSClassWithEvaluations>) (List<?>) data;

            Spinner classes_spinner = (Spinner) findViewById(R.id.classes_spinner);
            // ArrayAdapter labels each class with its toString() text.
            ArrayAdapter<MSClassWithEvaluations> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classes);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            classes_spinner.setAdapter(dataAdapter);

            // Spinner click listener
            classes_spinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // On selecting a spinner item
        MSClassWithEvaluations classroom = (MSClassWithEvaluations) parent.getItemAtPosition(pos);

        // Each selection issues a new request with the chosen class's id.
        getAbsentsList(classroom.getId_class());
    }

    /**
     * Nothing is requested, so the last list shown stays on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
