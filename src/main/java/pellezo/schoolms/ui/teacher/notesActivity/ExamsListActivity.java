/*
 * Shows a teacher's exams for one class. The class comes in as the serialized "CLASS" intent
 * extra. Each time the screen resumes, it asks the service manager for the exams that match the
 * teacher's credential and the class entity, and the success callback fills the list. Exams that
 * are not validated are moved to the top, and tapping a row opens TeacherNotesActivity with the
 * class and that exam. The add button opens TeacherNewExamActivity for a result, and an exam sent
 * back is appended to the adapter's list.
 */
package pellezo.schoolms.ui.teacher.notesActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class ExamsListActivity extends BaseActivity {

    /**
     * The click listener below runs inside an anonymous class, where this would be the listener,
     * so it uses this field to reach the activity.
     */
    Context context = this;
    ExamsListAdapter adapter;
    List<MSExamWithStudentsNote> examWithStudentsNotes;
    MSClassWithEvaluations clickedClass;
    MSServiceManager manager;
    /**
     * Kept so that onServiceSuccess can tell its own request apart from other callbacks by
     * comparing identity.
     */
    MSService getExamsService;
    String loginCredential;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_examslist_activity);

        LinearLayout layout = (LinearLayout) findViewById(R.id.exams_list_layout);
        setAllTextsStyle(layout, "fonts/Montserrat-Light.otf");

        // The "CLASS" extra must be present, because the title and every request read from it.
        clickedClass = (MSClassWithEvaluations) getIntent().getSerializableExtra("CLASS");
        loginCredential = getTeacherLoginCredential();

        TextView textTitle = (TextView) findViewById(R.id.title);
        // With a class room the second title line reads "(room-moduleTag)"; without one it falls
        // back to "(name)".
        if (clickedClass.getClass_room() != null) {
            textTitle.setText(getResources().getString(R.string.headerText9) + "\n(" + clickedClass.getClass_room() + "-" + clickedClass.getModuleTag() + ")");
        } else {
            textTitle.setText(getResources().getString(R.string.headerText9)+ "\n(" + clickedClass.getName() + ")");
        }

        TextView txtHeaderBack = (TextView) findViewById(R.id.back);
        txtHeaderBack.setText(R.string.headerText12);

    }

    /**
     * Without a connection nothing is requested, and the list stays as it was.
     */
    public void runService() {
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getExamsService = new MSService();
            getExamsService.addParam("id", loginCredential);
            getExamsService.addParam("id_entity", clickedClass.getId_entity());
            manager.runGetAllTeacherNotes(getExamsService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service,List<MSObject> data,Response response) {
        finishLoading();

        // Only the request object created in runService is handled here.
        if (service == getExamsService){

            // The double cast is unchecked and assumes this service returns only
            // MSExamWithStudentsNote items.
            examWithStudentsNotes = (List<MSExamWithStudentsNote>) (List<?>) data;

            ListView exams_listView = (ListView) findViewById(R.id.exams_listView);
            RelativeLayout noExamLayout = (RelativeLayout) findViewById(R.id.noExamLayout);

            if (examWithStudentsNotes.size() == 0) {
                noExamLayout.setVisibility(View.VISIBLE);
                exams_listView.setVisibility(View.GONE);

            } else {
                noExamLayout.setVisibility(View.GONE);
                exams_listView.setVisibility(View.VISIBLE);

                // Exams that are not validated yet go to the top of the list
                List<MSExamWithStudentsNote> arragedExams;
                arragedExams = new ArrayList<MSExamWithStudentsNote>();

                // Validated exams keep their order, and each unvalidated one is pushed in at index
                // 0. For example, received [A validated, B, C] becomes [C, B, A], so the
                // unvalidated exams end up in reverse order.
                for (int i=0; i< examWithStudentsNotes.size(); i++) {
                    MSExamWithStudentsNote exam = examWithStudentsNotes.get(i);
                    if (exam.getExam().isValidatedExam()) {
                        arragedExams.add(exam);
                    } else {
                        arragedExams.add(0,exam);
                    }
                }

                adapter = new ExamsListAdapter(this, arragedExams);
                exams_listView.setAdapter(adapter);

                exams_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context,TeacherNotesActivity.class);
                        intent.putExtra("CLASS", clickedClass);
                        // Positions match arragedExams because the adapter was built on this same
                        // list, and its add method appends to it.
                        intent.putExtra("exam", (Serializable)arragedExams.get(position));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    public void addNewExam(View v) {
            Intent intent = new Intent(context,TeacherNewExamActivity.class);
            intent.putExtra("CLASS", clickedClass);
            startActivityForResult(intent, 0);
    }

    private boolean hasNotValidatedExam() {
        boolean result = false;
        for (MSExamWithStudentsNote examWithNotes : examWithStudentsNotes) {
            if (!examWithNotes.getExam().isValidatedExam()) {
                result =true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used by addNewExam.
        if (requestCode == 0) {
            // The adapter exists only if a fetch has returned exams. Otherwise the returned exam
            // is not added here, and it can only appear through the refetch in onResume, which
            // Android runs after this callback.
            if (resultCode == RESULT_OK && adapter != null) {

                MSExamWithStudentsNote newExam = (MSExamWithStudentsNote) data.getSerializableExtra("newExam");
                adapter.add(newExam);
            }
        }
    }


    @Override
    public void back(View v){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on the first start and on every return to this screen, so the sorted order is
        // rebuilt each time.
        runService();
    }
}
