/*
 * Lets a teacher view, add and delete evaluation comment templates, and pick one to return to the
 * screen that opened it. On create it reads the teacher from the TEACHER extra and asks the
 * service manager for the teacher record; every reply then comes back through onServiceSuccess,
 * which tells requests apart by comparing the returned service object with the stored fields.
 * Adding or deleting sends its own request, and its reply triggers a fresh teacher load whose
 * template list is rebuilt into a TemplatesAdapter. Tapping a row finishes the activity with that
 * template's text as the result data.
 */
package pellezo.schoolms.ui.teacher.evaluationActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSEvaluationTemplate;
import pellezo.schoolms.model.evaluation.MSTemplate;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class EvaluationTemplatesActivity extends BaseActivity{

    MSServiceManager manager;
    MSTeacherWithModulesAndClasses prof;
    MSTeacher teacher;
    ListView templatesListView;
    Button deleteTemplateButton;
    String loginCredential;
    /**
     * Each request object is kept in a field so onServiceSuccess can match its reply with ==;
     * creating a new request replaces the field, so a reply carrying an older request object
     * matches no branch.
     */
    MSService getProfInfosService;
    MSService deleteTemplateService;
    List<MSTemplate> evaluation_templates;
    String newTemplate;
    TemplatesAdapter templatesAdap;

    private MSService insertNewTemplatee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_templates);
        TextView textTitle = (TextView)findViewById(R.id.title);
        textTitle.setText("");
        textTitle.setText("Evaluation Templates");

        deleteTemplateButton = (Button)findViewById(R.id.deleteButton);
        templatesListView = (ListView) findViewById(R.id.AllTemplates);

        setAllTextsStyle((LinearLayout)findViewById(R.id.templates_layout), "fonts/Montserrat-Light.otf");

        final Intent intent = getIntent();

        manager = MSServiceManager.getInstance();
        // The cast needs the extra to be an MSTeacherWithModulesAndClasses; prof must be set
        // before insertNewTemplate runs, because that method reads getId_prof from it.
        prof = (MSTeacherWithModulesAndClasses) intent.getSerializableExtra("TEACHER");

        teacher = (MSTeacher) intent.getSerializableExtra("TEACHER");


        // The credential has to be read before getProfService, which sends it as the id parameter.
        loginCredential = getTeacherLoginCredential();

        getProfService();

    }

    public void backk(View v)
    {
        // Returns RESULT_OK with an empty intent, so the caller gets no data, unlike a row tap,
        // which sets the template text.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public void AddNewTemplate(View v)
    {

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.comment_dialog, null);
        final EditText newTemplateField = (EditText)dialogView.findViewById(R.id.commentEdittext);

        // Runs only when the dialog is confirmed; the text is read at that moment, and an empty
        // field is sent as an empty comment.
        Runnable ok = new Runnable()
        {
            @Override
            public void run()
            {
                newTemplate = newTemplateField.getText().toString();
                insertNewTemplate(newTemplate);
            }
        };
        String msg = "Add a new template:";

        showCustomDialog(dialogView, msg , ok);


    }

    public void deleteTemplate(View v)
    {
        // The final copy lets the confirm callback read the clicked button's tag after this method
        // has returned.
        final View V = v;

        // With no connection no dialog is shown and nothing is deleted.
        if(isInternetAvailable(EvaluationTemplatesActivity.this))
        {
            Runnable ok = new Runnable()
            {
                @Override
                public void run()
                {
                    // the clicked button's tag holds the template id
                    String id = V.getTag().toString();
                    deleteTemplate(id);

                }
            };
            String msg = "Are you sure you want to delete?";
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.two_buttons_dialog, null);
            showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
        }


    }

    public void insertNewTemplate(String newTemplate)
    {
        // The credential is read again before each write, so the request uses its current value
        // rather than the one read in onCreate.
        loginCredential = getTeacherLoginCredential();

        String LogInId = prof.getId_prof();

        insertNewTemplatee = new MSService();
        insertNewTemplatee.addParam("id",loginCredential);
        insertNewTemplatee.addParam("id_teacher",LogInId);
        insertNewTemplatee.addParam("comment",newTemplate);

        MSEvaluationTemplate msEvaluationTemplate = new MSEvaluationTemplate();
        msEvaluationTemplate.setComment(newTemplate);
        msEvaluationTemplate.setId(loginCredential);
        // id_prof must be a decimal integer string, or parseInt throws NumberFormatException
        // before anything is sent.
        msEvaluationTemplate.setId_teacher(Integer.parseInt(LogInId));

        manager.addNewTemplateService(insertNewTemplatee,this,msEvaluationTemplate);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        // Runs for every reply, before any branch is chosen.
        finishLoading();

        if(service == insertNewTemplatee) {
            // The raw-List cast is unchecked; it relies on an insert reply holding MSTemplate
            // objects.
            List<MSTemplate> templates = (List<MSTemplate>)(List)data;
            // This adds to the list that the previous teacher reply set, or to a new list if there
            // is none yet; the later reload replaces the list anyway.
            if (evaluation_templates == null) {
                evaluation_templates = new ArrayList<MSTemplate>();
            }
            evaluation_templates.add(templates.get(0));
            prof.setEvaluation_templates(evaluation_templates);
            getProfService();

        }
        if(service==deleteTemplateService)
        {
            // A successful delete reloads the whole teacher record, so the list shows the server's
            // remaining templates.
            getProfService();
        }
        if (service == getProfInfosService) {
            List<MSTeacherWithModulesAndClasses> profs = (List<MSTeacherWithModulesAndClasses>) (List) data;
            // A null or empty reply leaves the current adapter and list as they are; only the
            // first teacher in a non-empty reply is used.
            if (profs!= null && profs.size() != 0) {
                prof = profs.get(0);
                evaluation_templates = prof.getEvaluation_templates();

                // Each reload builds a new adapter and a new click listener around the newly
                // received list.
                templatesAdap= new TemplatesAdapter(EvaluationTemplatesActivity.this, evaluation_templates, prof);
                templatesListView.setAdapter(templatesAdap);
                templatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent data = new Intent();
                        // The row's tag is the MSTemplate that TemplatesAdapter stored on it; for
                        // example, a template reading "Good work" comes back to the caller as a
                        // Uri whose string form is "Good work".
                        MSTemplate current = (MSTemplate)view.getTag();
                        data.setData(Uri.parse(current.getTemplate().toString()));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }
    }

    public void getProfService()
    {
        // Without a connection no request is made, and the list keeps whatever it last showed.
        if(isInternetAvailable(EvaluationTemplatesActivity.this))
        {
            getProfInfosService = new MSService();
            // This uses the credential field as it stands, without reading it again.
            getProfInfosService.addParam("id",loginCredential);
            manager.runGetTeacherWithModulesAndClasses(getProfInfosService,this);
        }
    }

    /**
     * Called from the confirm callback with the id taken from the button's tag; its reply triggers
     * a reload in onServiceSuccess.
     */
    public void deleteTemplate(String id_eval_template)
    {
        loginCredential = getTeacherLoginCredential();
        deleteTemplateService = new MSService();

        deleteTemplateService.addParam("id_eval_template",id_eval_template);
        deleteTemplateService.addParam("id",loginCredential);

        manager.deleteTemplateService(deleteTemplateService,EvaluationTemplatesActivity.this);
    }

}
