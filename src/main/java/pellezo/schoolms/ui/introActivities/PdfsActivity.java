/*
 * Lists PDF documents, either for one class or, when no class is given, the general set. onCreate
 * reads the optional CLASS extra, sets the title and the upload button, and when online calls
 * getPdfDocs, which chooses the request to run. onServiceSuccess fills the list through
 * PdfsAdapter or shows the matching empty message. The upload button opens NewPdfActivity for the
 * class and closes this screen.
 */
package pellezo.schoolms.ui.introActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSDocument;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;

import retrofit.client.Response;

public class PdfsActivity extends BaseActivity {


    Context context = this;
    MSService getPdfsService;

    MSClassWithEvaluations clickedClass;
    MSStudent student;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reuses the student reports layout, so the list and empty-text ids come from it.
        setContentView(R.layout.student_all_reports_activity);

        //get the intent that started this activity and extract data from bundle that was previously provided
        Intent intent = getIntent();

        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
        student = (MSStudent) intent.getSerializableExtra("STUDENT");

        TextView textTitle = (TextView) findViewById(R.id.title);
        Button uploadFileBtn = (Button) findViewById(R.id.uploadFileBtn);


        // With a class, the title adds the class room and module tag, and uploading is offered;
        // without one, the upload button is hidden, so uploadFile is reached only with a class.
        if (clickedClass != null){
            textTitle.setText(getResources().getString(R.string.classDocs)+"\n("+clickedClass.getClass_room()+"-"+clickedClass.getModuleTag()+")");
            uploadFileBtn.setVisibility(View.VISIBLE);
            buttonEffect(uploadFileBtn);
        }

        else{
            textTitle.setText(getResources().getString(R.string.pdfDocs));
            uploadFileBtn.setVisibility(View.GONE);
        }


        //if internet connection is available
        if (isInternetAvailable(context)) {

            // When offline, nothing is requested, and the list stays empty without the empty-state
            // text.
            getPdfDocs();

        }
}

    public void getPdfDocs(){

        //get the documents of the clicked class
        if (clickedClass != null) {

            MSServiceManager serviceManager = MSServiceManager.getInstance();

            getPdfsService = new MSService(0);

            //get login credential and add as parameter
            getPdfsService.addParam("id", getTeacherLoginCredential());
            // The class request sends the teacher login and the class entity id; the general
            // request below sends no parameters.
            getPdfsService.addParam("id_entity", clickedClass.getId_entity());

            serviceManager.runGetModuleDocuments(getPdfsService, this);

        }

        //get the general pdf docs if no class was given
        else
        {
            MSServiceManager serviceManager = MSServiceManager.getInstance();

            getPdfsService = new MSService(0);

            //run the pdf documents service
            serviceManager.runGetPdfDocuments(getPdfsService, this);

        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        finishLoading();

            //pdf docs received
            if (service == getPdfsService) {

                // Both kinds of request reply to the same field, so this one branch handles
                // either, and the empty text depends on whether a class was given.
                List<MSDocument> docs = (List<MSDocument>) (Object) data;

                TextView noReportsTxt = (TextView) findViewById(R.id.noReportsTxt);
                ListView reports_listview = (ListView) findViewById(R.id.reports_listview);

                //pdf docs response successfully
                if (docs != null && docs.size() != 0) {

                    PdfsAdapter adapter = new PdfsAdapter(this, docs);
                    reports_listview.setAdapter(adapter);


                }

                //no pdf docs available
                else {

                    if (clickedClass != null)
                        noReportsTxt.setText(getResources().getString(R.string.noClassDocs));
                    else
                        noReportsTxt.setText(getResources().getString(R.string.noPdfs));

                    noReportsTxt.setVisibility(View.VISIBLE);
                    // The list is hidden so the message takes its place.
                    reports_listview.setVisibility(View.GONE);

                }
            }
    }


    public void uploadFile(View view){

        Intent i = new Intent(this, NewPdfActivity.class);
        i.putExtra("loginCredential", getTeacherLoginCredential());
        i.putExtra("classDoc", true);
        i.putExtra("CLASS", clickedClass);
        // This screen finishes right after starting the upload screen; NewPdfActivity comes back
        // by starting a new PdfsActivity with the same CLASS.
        startActivityForResult(i,0);
        finish();

    }

}
