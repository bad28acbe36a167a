/*
 * Lists shared class documents grouped by module in an expandable list, for either a parent
 * viewing one student's class or a teacher viewing a class. onCreate reads the student or class
 * from the intent, lets notification parameters override the class name, class id and student id,
 * sets the title, and calls getPdfDocs only when isInternetAvailable reports a connection.
 * getPdfDocs chooses the parent or the teacher request depending on whether a student is set. The
 * service answers through onServiceSuccess, which builds module names and a module-to-documents
 * map and hands both to StudentDocsAdapter.
 */
package pellezo.schoolms.ui.parent.studentDocsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSDocument;
import pellezo.schoolms.model.MSModuleWithDocs;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.introActivities.NewPdfActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class StudentDocsActivity extends BaseActivity {

    Context context = this;
    MSStudent student ;
    /**
     * Stays null on the parent path. It is only passed on to NewPdfActivity, which is opened
     * from the teacher view.
     */
    MSClassWithEvaluations classRoom;
    /**
     * Kept as a field so onServiceSuccess can match a callback to this request by identity.
     */
    MSService getPdfsService;
    String classId;
    MSNotifParams notifParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supervisor_examslist_activity);

        Intent intent = getIntent();
        student = (MSStudent) intent.getSerializableExtra("STUDENT");
        Boolean remoteNotif = intent.getBooleanExtra("remoteNotif",false);
        notifParams = (MSNotifParams) getIntent().getSerializableExtra("notifParams");

        TextView textTitle = (TextView) findViewById(R.id.title);
        String className = "" ;
        Button addButton = (Button)findViewById(R.id.addNewBtn);
        // Hidden by default; it becomes visible only when no student extra is present (the teacher
        // path), and a notification that supplies a student hides it again.
        addButton.setVisibility(View.GONE);
        // if parent
        if(student != null) {
            className = student.getClass_room();
            classId = student.getId_class();
        }
        else {
            addButton.setVisibility(View.VISIBLE);
            textTitle.setText(getResources().getString(R.string.classDocs));
            classRoom = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
            if(classRoom != null)
                className = classRoom.getName();
        }
        // For a notification without a student extra, a bare MSStudent holding only the notified
        // student id is created, so getPdfDocs takes the parent branch even if a class was also
        // passed.
        if(remoteNotif) {

            if(notifParams.getClass_name() != null)
                className = notifParams.getClass_name();
            classId = notifParams.getId_class();
            if(student == null) {
                student = new MSStudent();
                student.setId_student(notifParams.getId_student());
                addButton.setVisibility(View.GONE);
            }

        }
        // For a class named "5A" the title is the classDocs string, a line break, then "(5A)"; an
        // empty className gives "()".
        textTitle.setText(getResources().getString(R.string.classDocs) + "\n(" + className + ")");
        // Without a connection no request is sent, and the list and empty-state text keep their
        // layout defaults.
        if (isInternetAvailable(context))
            getPdfDocs();
    }

    /**
     * Starts NewPdfActivity for a result with request code 0, passing the teacher credential and
     * classRoom as it stands on this screen.
     */
    public void addNewActivity(View v) {
        Intent intent = new Intent(this, NewPdfActivity.class);
        intent.putExtra("loginCredential",getTeacherLoginCredential());
        intent.putExtra("classDoc",true);
        intent.putExtra("CLASS",classRoom);
        intent.putExtra("student_activity",true);
        startActivityForResult(intent,0);
    }

    /**
     * Each call replaces getPdfsService, so only the latest request passes the identity check in
     * onServiceSuccess. A set student takes priority over classRoom; with neither, no request is
     * sent and nothing finishes the loading state here.
     */
    public void getPdfDocs() {
        MSServiceManager manager = MSServiceManager.getInstance();
        getPdfsService = new MSService(0);
        if(student != null) {
            getPdfsService.addParam("id", getParentLoginCredential());
            getPdfsService.addParam("id_student", student.getId_student());
            manager.runGetStudentClassDocuments(getPdfsService, this);
        } else if(classRoom != null) {
            getPdfsService.addParam("id_class", classRoom.getId_class());
            getPdfsService.addParam("id", getTeacherLoginCredential());
            manager.runGetClassDocuments(getPdfsService,this);
        }

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        // Runs before the identity check, so the loading state ends for any service callback.
        finishLoading();
        if(service == getPdfsService) {
            // The double cast is needed because List<MSObject> cannot be cast straight to
            // List<MSModuleWithDocs>; the elements are not checked until they are read.
            List<MSModuleWithDocs> documents = (List<MSModuleWithDocs>) (List<?>) data;
            ExpandableListView expListView = (ExpandableListView)findViewById(R.id.modules_exams_list);
            TextView noExamTxt = (TextView)findViewById(R.id.noExamTxt);

            if (documents!=null && documents.size()!=0){
                expListView.setVisibility(View.VISIBLE);
                noExamTxt.setVisibility(View.INVISIBLE);
                // extract the 'modules' from the documents
                List<String> entities = new ArrayList<>();
                for (MSModuleWithDocs moduleWithDocs : documents) {
                    entities.add(moduleWithDocs.getModule());
                }
                List<String> groupList = createModulesGroupList(documents);
                Map<String, List<MSDocument>> docsCollection= createDocsCollection(documents);
                // True on the parent path; the adapter only uses it to choose the role passed to
                // the image details screen.
                StudentDocsAdapter adapter = new StudentDocsAdapter(this,groupList,docsCollection,student != null ? true : false);
                expListView.setAdapter(adapter);
            }
            else {
                noExamTxt.setText(getResources().getString(R.string.noClassDocs));
                noExamTxt.setVisibility(View.VISIBLE);
                expListView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Modules with a null name are skipped, so the group list can be shorter than the server list,
     * and those modules' documents are never shown.
     */
    protected List<String> createModulesGroupList(List<MSModuleWithDocs> moduleWithDocsList) {
        List<String> groupList = new ArrayList<>();

        for (MSModuleWithDocs moduleWithDocs : moduleWithDocsList) {
            if(moduleWithDocs.getModule() != null)
                groupList.add(moduleWithDocs.getModule());
        }
        return groupList;
    }

    /**
     * LinkedHashMap keeps server order in step with the group list. If two modules share a name,
     * the later put replaces the earlier list while the group list keeps both entries, so both
     * groups show the later documents.
     */
    protected Map<String, List<MSDocument>> createDocsCollection(List<MSModuleWithDocs> moduleWithDocsList) {
        Map<String, List<MSDocument>> docsCollection = new LinkedHashMap<>();

        for (MSModuleWithDocs moduleWithDocs : moduleWithDocsList) {

            List<MSDocument> documents = moduleWithDocs.getDocs();
            docsCollection.put(moduleWithDocs.getModule(), documents);
        }
        return docsCollection;
    }
}
