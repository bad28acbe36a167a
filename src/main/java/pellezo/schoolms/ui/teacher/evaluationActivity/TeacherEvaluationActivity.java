/*
 * Shows the students of one class with five grade buttons each, loads that class's evaluation,
 * saves each grade or comment to the server as soon as it is set, and lets the whole evaluation be
 * validated. onCreate chooses the class and module either from notification parameters or from the
 * clicked class, then requests the students. The students reply chains to an evaluation request,
 * whose reply fills MAP_STUDENT_SCORE and MAP_STUDENT_COMMENT and builds the list. The inner
 * adapter and the dialogs write into those same maps and into the counters evalsSize and
 * remainingStudents. Replies are routed by comparing the service object against the field that
 * holds each kind of request.
 */
package pellezo.schoolms.ui.teacher.evaluationActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.model.evaluation.MSGradeEval;
import pellezo.schoolms.model.evaluation.MSStudentEvaluation;
import pellezo.schoolms.model.evaluation.MSTeacherClassEval;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.parent.evaluationGraphActivity.EvaluationGraphActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Every MSServiceManager call here passes this as the callback, so all server replies arrive
 * through onServiceStarted, onServiceSuccess and onServiceFailed.
 */
public class TeacherEvaluationActivity extends BaseActivity {


    Context context = this;
    /**
     * Each MSService field holds the most recent request of its kind. onServiceSuccess matches a
     * reply by object identity against these fields, so a field reassigned before its reply
     * arrives no longer matches that reply.
     */
    private MSService getStudentsService;
    private MSService postEvaluationService;
    private MSService validateEvaluationService;
    /**
     * runGetEntityServices and runGetSpecificEval both store their request here, so both replies
     * go through the same branch of onServiceSuccess.
     */
    private MSService getEntityEvaluations;
    private MSService getModuleEvalsService;
    private MSServiceManager manager;
    TextView studentsNbr;
    /**
     * Null in the grading flow. The values "admin" and "teacher" switch the title and ids to
     * notifParams, and any non-null value leaves the adapter's grade buttons without listeners.
     */
    String teacherOrParent;


    /**
     * Maps each score from 1 to 5 to the number of students holding it. setCounts clears it and
     * rebuilds it from MAP_STUDENT_SCORE.
     */
    private Map<Integer, Integer> MAP_COUNT_EVAL;
    MSTeacherWithModulesAndClasses prof;
    MSClassWithEvaluations clickedClass;
    String moduleId;
    /**
     * Server id of the evaluation being edited. It stays null until a loaded evaluation or a save
     * reply supplies it, and it is then sent with each later save and with validation.
     */
    private String idCurrentEval=null;
    Button sendBtn;
    String loginCredential;
    /**
     * Number of students still without a score, shown in studentsNbr. It is set to the student
     * count minus the number of scored students, then decremented on each student's first grade.
     */
    int remainingStudents;
    List<MSStudentWithParents> students;
    List<MSStudentEvaluation> studentEvaluations;

    /**
     * Indexed by score minus one: score 1 maps to passableCount and score 5 to excellentCount.
     * setCounts relies on this order.
     */
    int[] textviewsIds = {
            R.id.passableCount,
            R.id.moyenCount,
            R.id.bienCount,
            R.id.tresBienCount,
            R.id.excellentCount
    };

    TextView validatedTxt;
    /**
     * Becomes true when the server reports the evaluation as validated. The adapter then attaches
     * no grade listeners.
     */
    boolean evalValidated = false;


    MSNotifParams notifParams;
    /**
     * The extra defaults to false. When true, notifParams supplies the class, module and entity
     * ids instead of clickedClass.
     */
    boolean remoteNotif = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_evaluation_activity);

        // The maps must exist before any service reply, because onServiceSuccess and the adapter
        // write into them.
        MAP_STUDENT_COMMENT = new HashMap<>();
        MAP_STUDENT_SCORE = new HashMap<>();
        MAP_COUNT_EVAL = new HashMap<>();

        // Must follow setContentView because it looks up the counter views.
        setUIColors();
        Intent intent = getIntent();
        prof = (MSTeacherWithModulesAndClasses) intent.getSerializableExtra("TEACHER");
        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
        teacherOrParent = intent.getStringExtra("teacherOrParent");

        notifParams = (MSNotifParams) intent.getSerializableExtra("notifParams");
        remoteNotif = intent.getBooleanExtra("remoteNotif",false);

        TextView textTitle = (TextView) findViewById(R.id.title);

        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.teacher_eval_layout);
        setAllTextsStyle(containerLayout,"fonts/Montserrat-Light.otf");


        // An admin or teacher viewer, or a remote notification, takes the class and module names
        // and moduleId from notifParams. Otherwise clickedClass supplies them and the back label
        // changes. If neither applies, the title keeps its layout text and moduleId stays null.
        if ((teacherOrParent != null && (teacherOrParent.equals("admin") || teacherOrParent.equals("teacher"))) || remoteNotif )
        {
            textTitle.setText(getResources().getString(R.string.headerText16) +
                    "\n(" + notifParams.getClass_name() + "-" + notifParams.getModule_name() + ")");
            moduleId = notifParams.getId_module();

        }
        else if (clickedClass != null)
        {
            textTitle.setText(getResources().getString(R.string.headerText16) +
                    "\n(" + clickedClass.getClass_room() + "-" + clickedClass.getModuleTag() + ")");
            ((TextView)findViewById(R.id.back)).setText(R.string.headerText6);
            moduleId = clickedClass.getModuleId();
        }

        manager = MSServiceManager.getInstance();

        loginCredential = getTeacherLoginCredential();

        // Every other load chains from the students reply, so when offline neither students nor
        // evaluations are fetched.
        if (isInternetAvailable(context))
        {
            runGetStudentServices();
        }

        sendBtn = (Button) findViewById(R.id.sendBtn);
        setDrawableBackground(sendBtn,R.color.darkGray,R.color.darkGray,10);



    }

    /**
     * Unlike onCreate, only "admin" or a remote notification reads the class id from notifParams.
     * A plain "teacher" value falls through to clickedClass, and if that is null no request is
     * sent.
     */
    private void runGetStudentServices()
    {
        getStudentsService = new MSService();
        getStudentsService.addParam("id", loginCredential);


        if ((teacherOrParent != null && teacherOrParent.equals("admin")) || remoteNotif)
        {
            getStudentsService.addParam("id_class", notifParams.getId_class());
            manager.runGetClassStudents(getStudentsService,this);
        }
        else if (clickedClass != null)
        {
            getStudentsService.addParam("id_class", clickedClass.getId_class());
            manager.runGetClassStudents(getStudentsService,this);
        }
    }

    /**
     * Admin viewers and remote notifications read the entity id from notifParams. Every other case
     * reads it from clickedClass.
     */
    private void runGetEntityServices()
    {
        getEntityEvaluations = new MSService();
        getEntityEvaluations.addParam("id", loginCredential);

        if ((teacherOrParent != null && teacherOrParent.equals("admin")) || remoteNotif)
        {
            getEntityEvaluations.addParam("id_entity", notifParams.getId_entity());
        }
        else
        {
            getEntityEvaluations.addParam("id_entity", clickedClass.getId_entity());
        }

        manager.runGetEntityEvaluations(getEntityEvaluations, this);
    }

    /**
     * Fetches one evaluation by the id carried in notifParams instead of listing the entity's
     * evaluations.
     */
    private void runGetSpecificEval()
    {
        getEntityEvaluations = new MSService();
        getEntityEvaluations.addParam("id", loginCredential);
        getEntityEvaluations.addParam("id_eval", notifParams.getId());
        manager.runGetSpecificEvaluation(getEntityEvaluations,this);
    }

    /**
     * Requests one student's evaluations for the current moduleId. The reply opens
     * EvaluationGraphActivity.
     */
    private void runGetModuleEvaluationsService(String student_id)
    {
        getModuleEvalsService = new MSService();
        getModuleEvalsService.addParam("id", loginCredential);
        getModuleEvalsService.addParam("id_student", student_id);
        getModuleEvalsService.addParam("id_module", moduleId);
        manager.runGetTeacherModuleEvaluationsService(getModuleEvalsService,this);
    }


    /**
     * Builds the save payload from the login id, entity, student and score, the score passed as a
     * string. The evaluation id and comment are set only when non-null. The reply stores the
     * returned id_eval, so every save after the first carries it.
     */
    private void runPostService(String student_id, String score, String studentComment)
    {
        postEvaluationService = new MSService();

        MSStudentEvaluation eval = new MSStudentEvaluation();
        eval.setId(loginCredential);
        eval.setId_entity(clickedClass.getId_entity());
        if (idCurrentEval!=null) {eval.setId_eval(idCurrentEval);}
        if (studentComment!=null) {eval.setComment(studentComment);}
        eval.setId_student(student_id);
        eval.setScore(score);

        manager.runSaveEvaluationService(postEvaluationService,this, eval);
    }

    /**
     * The cast requires the view's background to be a GradientDrawable. The fill and the stroke
     * both take the grade colour that Constants.MAP_COLOR_GRADE holds for the score.
     */
    private void renderDrawable(TextView textView, int score)
    {
        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        drawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        drawable.setCornerRadius(7f);
        drawable.setColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
    }

    /**
     * Colours the five summary counters with grades 1 to 5, in the same order as textviewsIds.
     */
    public void setUIColors()
    {
        TextView passableCount = (TextView)findViewById(R.id.passableCount);
        renderDrawable(passableCount, 1);

        TextView moyenCount = (TextView)findViewById(R.id.moyenCount);
        renderDrawable(moyenCount,2);

        TextView bienCount = (TextView)findViewById(R.id.bienCount);
        renderDrawable(bienCount,3);

        TextView tresBienCount = (TextView)findViewById(R.id.tresBienCount);
        renderDrawable(tresBienCount,4);

        TextView excellentCount = (TextView)findViewById(R.id.excellentCount);
        renderDrawable(excellentCount,5);
    }



    @Override
    public void onServiceStarted(MSService service) {

        // Saving a grade shows no loading indicator, so repeated taps on grade buttons do not
        // block the screen. The post success branch likewise skips finishLoading.
        if (service!=postEvaluationService)
        {
            beginLoading();
        }

    }

    /**
     * showDialog sets commentEdittext, and onActivityResult writes a chosen template into it while
     * the comment dialog is still open.
     */
    EditText commentEdittext;
    TextView inProgressTxt;
    Button commentsBtn;
    /**
     * Number of students counted as evaluated. It starts at the size of the loaded evaluation list
     * and grows on each student's first grade. validateEvaluation compares it with the student
     * count.
     */
    int evalsSize;



    /**
     * Both maps are keyed by student id and passed by reference to every adapter, so writes made
     * from a row are seen here and by setCounts.
     */
    Map<String, String> MAP_STUDENT_COMMENT;
    Map<String, Integer> MAP_STUDENT_SCORE;


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // The label is looked up again on every reply, because the evaluation branch needs it
        // whichever reply arrives.
        validatedTxt = (TextView) findViewById(R.id.validatedTxt);
        TextView dateTxt = (TextView)findViewById(R.id.dateTxt);

        if (service == getStudentsService)
        {
            finishLoading();

            // The raw List cast lets the generic service data be treated as students without a
            // copy.
            students = (List<MSStudentWithParents>) (List) data;
            if (isInternetAvailable(context))
            {
                // The evaluation request is chained here so that students is already set when the
                // evaluation reply builds the list. A notification opens its specific evaluation;
                // otherwise all of the entity's evaluations are requested.
                if (notifParams != null)
                {
                    runGetSpecificEval();
                }
                else
                {
                    runGetEntityServices();
                }
            }
        }
        else if (service == getEntityEvaluations)
        {
            finishLoading();


            List<MSTeacherClassEval> evaluations = (List<MSTeacherClassEval>) (List) data;
            // Only the first element of the reply is used. An empty reply leaves
            // studentEvaluations as it was and hides the validated label.
            if (evaluations.size() != 0)
            {
                studentEvaluations = evaluations.get(0).getEvals();
                evalsSize=studentEvaluations.size();

                // "0" hides the validated label. "1" shows it, hides the send button and sets
                // evalValidated before the adapter is built below, so rows get no grade listeners.
                // Any other value changes neither.
                if (evaluations.get(0).getValidated().equals("0"))
                {
                   validatedTxt.setVisibility(View.INVISIBLE);
                }
                else if (evaluations.get(0).getValidated().equals("1"))
                {
                    validatedTxt.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                    evalValidated = true;
                }

                // The pattern gives the day without a leading zero, the abbreviated month name in
                // the default locale, and a four-digit year.
                String evalDate = new SimpleDateFormat("d MMM yyyy").format(evaluations.get(0).getDay());
                dateTxt.setText(getResources().getString(R.string.teacherEvalText5) + evalDate);
            }
            else
            {
                validatedTxt.setVisibility(View.INVISIBLE);
            }

            // Entries without a student id are skipped. Each score is parsed with
            // Integer.parseInt, so a non-numeric score throws. idCurrentEval ends up holding the
            // id of the last kept entry, and a comment is stored only when present.
            if (studentEvaluations != null)
            for(MSStudentEvaluation eval : studentEvaluations)
            {

                if (eval.getId_student() != null)
                {
                    idCurrentEval = eval.getId_eval();
                    MAP_STUDENT_SCORE.put(eval.getId_student(), Integer.parseInt(eval.getScore()));
                    if (eval.getComment() != null)
                    {
                        MAP_STUDENT_COMMENT.put(eval.getId_student(), eval.getComment());
                    }
                }
            }





            studentsNbr = (TextView)findViewById(R.id.studentsNbr);


            // Map keys are unique per student, so for example 25 students with 18 scored gives 7,
            // even if one student appears twice in the evaluation list.
            remainingStudents = students.size() - MAP_STUDENT_SCORE.size();
            studentsNbr.setText(getResources().getString(R.string.teacherEvalText2)+Integer.toString(remainingStudents));


            ListView eval_listView = (ListView) findViewById(R.id.eval_listView);

            // The list is sized to show every row at once, at 102 dp per row converted to pixels.
            // For example, 20 students at density 2.0 gives 20 × 102 × 2 = 4080 px.
            float scale = getResources().getDisplayMetrics().density;
            float heightAdapter = 102f;
            int dpHeightInPx = (int) (students.size() * heightAdapter * scale);
            eval_listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx));

            // The adapter receives the same map objects this activity holds, not copies.
            TeacherEvaluationAdapter teacherEvaluationAdapter = new TeacherEvaluationAdapter(this, students, MAP_STUDENT_SCORE, MAP_STUDENT_COMMENT);
            eval_listView.setAdapter(teacherEvaluationAdapter);



            // Runs after the maps are filled, so the counters match the loaded scores.
            setCounts();



            LinearLayout teacher_eval_layout = (LinearLayout) findViewById(R.id.teacher_eval_layout);
            // The content layout becomes visible only once the loaded data is in place.
            teacher_eval_layout.setVisibility(View.VISIBLE);
        }
        else if (service == postEvaluationService)
        {

            // The score was already written to MAP_STUDENT_SCORE before the request was sent. This
            // branch stores the returned evaluation id, recounts, and rebuilds the rows. A null or
            // empty reply leaves the counters unchanged.
            List<MSStudentEvaluation> evaluations = (List<MSStudentEvaluation>) (List) data;

            if(evaluations!= null) {
                if (evaluations.size() != 0) {

                    MSStudentEvaluation eval = evaluations.get(0);
                    idCurrentEval = eval.getId_eval();
                    setCounts();

                    ListView eval_listView = (ListView) findViewById(R.id.eval_listView);

                    // A fresh adapter recreates every row from the maps, re-attaching the grade
                    // listeners and the highlighted buttons.
                    TeacherEvaluationAdapter teacherEvaluationAdapter = new TeacherEvaluationAdapter(this, students, MAP_STUDENT_SCORE, MAP_STUDENT_COMMENT);
                    eval_listView.setAdapter(teacherEvaluationAdapter);



                }
            }

        }
        else if (service == validateEvaluationService)
        {
            finishLoading();

                // After a successful validation, the dialog's OK button closes the screen.
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };

                String msg = context.getResources().getString(R.string.evaluationValidated);

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);

                showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);

        }
        else if (service==getModuleEvalsService)
        {
            // Only the first MSEvaluation in the reply is passed to the graph screen, as the extra
            // "moduleEval". An empty or null reply opens nothing.
            finishLoading();

            List<MSEvaluation> evaluations = (List<MSEvaluation>) (List) data;
            if(evaluations!= null) {
                if (evaluations.size() != 0) {
                    MSEvaluation moduleEval = evaluations.get(0);

                    Intent intent = new Intent(context, EvaluationGraphActivity.class);
                    intent.putExtra("moduleEval", moduleEval);
                    startActivity(intent);

                }
            }
        }

    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {

        // Called for every failure, including a save, which never started the loading indicator.
        finishLoading();

        // A failed save offers an OK that closes this screen and reopens it with only the CLASS
        // extra. The new screen therefore takes the clickedClass path and reloads everything from
        // the server.
        if (service==postEvaluationService)
        {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                    finish();

                    Intent intent = new Intent(context,TeacherEvaluationActivity.class);
                    intent.putExtra("CLASS",clickedClass);
                    startActivity(intent);

                }
            };

            String msg = getResources().getString(R.string.teacherNotesText20);

            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);

            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);

        }
        else
        {
            // Any other failure shows the error's message with an OK button that does nothing.
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };

            String msg = error.getMessage();

            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);

            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);}

    }




    /**
     * The row position is found from the tapped view's parent, so the graph button must be a
     * direct child of the row layout. Offline, the tap does nothing.
     */
    public void openGraph(View v)
    {
        ListView notes_listView = (ListView) findViewById(R.id.eval_listView);
        int position = notes_listView.getPositionForView((View) v.getParent());

        String student_id = students.get(position).getId_student();

        if (isInternetAvailable(context))
        {
            runGetModuleEvaluationsService(student_id);
        }

    }

    /**
     * Request code 0 is the template picker started from showDialog. The returned data Uri, as
     * text, replaces the contents of the open comment field.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        if (data != null && data.getData()!=null) {
            if (requestCode == 0) {
                commentEdittext.setText(data.getData().toString());
            }
        }
    }


    /**
     * The row position comes from the tapped view's parent, as in openGraph. The dialog is
     * prefilled with the student's stored comment, or left empty when there is none.
     */
    public void showDialog(View v)
    {

        ListView notes_listView = (ListView) findViewById(R.id.eval_listView);
        int position = notes_listView.getPositionForView((View) v.getParent());
        commentsBtn = (Button)notes_listView.getChildAt(position).findViewById(R.id.commentsBtn);
        final View dialogView = getLayoutInflater().inflate(R.layout.comment_dialog, null);

        Button templates_button = (Button)dialogView.findViewById(R.id.templates_button);
        templates_button.setVisibility(View.VISIBLE);
        templates_button.setClickable(true);

        commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);


        String student_id = students.get(position).getId_student();
        commentEdittext.setText(MAP_STUDENT_COMMENT.get(student_id));

        // The comment is stored in the map before anything else, even for a student with no score.
        // It is sent now only if a score exists. Otherwise an error dialog is shown, and the
        // stored comment is sent with the student's next grade through onClickButton.
        Runnable ok = new Runnable() {
            @Override
            public void run() {

                commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
                String comment = commentEdittext.getText().toString();

                String student_id = students.get(position).getId_student();
                MAP_STUDENT_COMMENT.put(student_id,comment);

               if (MAP_STUDENT_SCORE.get(student_id)!=null)
                {
                    runPostService(student_id, Integer.toString(MAP_STUDENT_SCORE.get(student_id)), comment);
                }
                else
                {
                    Runnable errorMessage = new Runnable() {
                        @Override
                        public void run() {

                        }
                    };

                    String msg = context.getResources().getString(R.string.msgCommentWithoutEval);

                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);

                    showOneBtnDialog(dialogView, msg, errorMessage, Constants.ERROR_DIALOG);

                }


            }
        };



        // The dialog title is the prompt text followed by the student's full name.
        String msg = getResources().getString(R.string.teacherEvalText7)+ students.get(position).getFirstPlusLastName();

        showCustomDialog(dialogView, msg, ok);

        // The templates screen receives the teacher and is started with request code 0, which is
        // what onActivityResult checks.
        templates_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent templates_intent = new Intent(context,EvaluationTemplatesActivity.class);
                templates_intent.putExtra("TEACHER",prof);
                startActivityForResult(templates_intent,0);

            }
        });




    }


    /**
     * Validation is offered only when evalsSize equals the student count. For example, 24 graded
     * out of 25 shows the teacherEvalText6 notice instead. When everything is graded but the
     * device is offline, nothing happens.
     */
    public void validateEvaluation(View v)
    {
        if(evalsSize==students.size()) {

            if (isInternetAvailable(context))
            {
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {

                        sendEvals();
                    }
                };

                String msg = getResources().getString(R.string.teacherEvalText8);

                View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);

                showTwoBtnsDialog(dialogView, msg, ok,Constants.INFO_DIALOG);
            }
         }
        else if (evalsSize!=students.size())
        {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };

            String msg = context.getResources().getString(R.string.teacherEvalText6);

            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);

            showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
        }

    }

    /**
     * Sends idCurrentEval as the id_eval parameter, with a body carrying the entity and the login
     * id. A successful reply shows a dialog that closes the screen.
     */
    public void sendEvals()
    {
        validateEvaluationService = new MSService();
        MSStudentEvaluation eval = new MSStudentEvaluation();
        eval.setId_entity(clickedClass.getId_entity());
        eval.setId(loginCredential);
        validateEvaluationService.addParam("id_eval", idCurrentEval);

        manager.runValidateEvaluation(validateEvaluationService, this, eval);
    }



    /**
     * Works in two passes: it counts students per score, then writes each score's count into
     * textviewsIds[score - 1], showing 0 for scores nobody holds. For example, scores {3, 3, 5}
     * give counters 0, 0, 2, 0, 1. MSGradeEval.getScores must yield only 1 to 5.
     */
    public void setCounts()
    {
        MAP_COUNT_EVAL.clear();
        for (Integer score : MAP_STUDENT_SCORE.values())
        {
            int count=0;
            if (MAP_COUNT_EVAL.containsKey(score))
            {
                count = (int)MAP_COUNT_EVAL.get(score);

            }

            count++;
            MAP_COUNT_EVAL.put(score,count);

        }


        for (Integer score : MSGradeEval.getScores())
        {
            TextView countTxt = (TextView)findViewById(textviewsIds[score-1]);
            int count=0;
            if (MAP_COUNT_EVAL.containsKey(score))
            {
                count = (int)MAP_COUNT_EVAL.get(score);

            }

            countTxt.setText(Integer.toString(count));
        }

    }

    /**
     * Builds one row per student with a name, a comment and five grade buttons. It reads and
     * writes the activity's maps and counters directly.
     */
    public class TeacherEvaluationAdapter extends BaseAdapter
    {

        List<MSStudentWithParents> students;
        Map<String, Integer> MAP_STUDENT_SCORE;
        Map<String, MSGradeEval> MAP_STUDENT_EVAL;
        Map<String, String> MAP_STUDENT_COMMENT;

        int i;
        Context context;
        LayoutInflater inflater;
         View v;
        /**
         * Maps each score to its button id. It is rebuilt on every getView call.
         */
        Map<Integer,Integer> MAP_GRADE_BTN;
        Map<Integer,Integer> MAP_GRADE_COLOR;



        public TeacherEvaluationAdapter(Context context, List<MSStudentWithParents> studentList, Map<String, Integer> map_scores,  Map<String, String> mapComment)
        {
            students = studentList;
            MAP_STUDENT_SCORE = map_scores;

            MAP_STUDENT_COMMENT = mapComment;


            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public MSStudentWithParents getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return students.size();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Row content is built only when convertView is null. A recycled view is returned
            // unchanged, keeping the name, highlight and listeners it was built with.
            this.v = convertView;

            MAP_GRADE_BTN = new HashMap<Integer, Integer>()
            {{
                put(1,R.id.passableBtn);
                put(2,R.id.moyenBtn);
                put(3,R.id.bienBtn);
                put(4,R.id.tresBienBtn);
                put(5,R.id.excellentBtn);
            }};

            if (v == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();

                v = inflater.inflate(R.layout.teacher_evaluation_adapter,parent,false);

                setAllTextsStyle((ViewGroup)v, "fonts/Montserrat-Regular.otf");


                final Button commentBtn = (Button)v.findViewById(R.id.commentsBtn);

                Button button = (Button)v.findViewById(R.id.graphBtn);



                // Starts all five buttons in the unselected look: white fill with text in the
                // grade colour.
                for (Map.Entry<Integer,Integer> entry : this.MAP_GRADE_BTN.entrySet())
                {
                    setUIColors(v,entry.getValue(),entry.getKey());
                }

                String name = students.get(position).getFirstPlusLastName();

                final TextView nameTxt = (TextView)v.findViewById(R.id.studentName);

                nameTxt.setText(name);

                String idStudent = students.get(position).getId_student();



                // A scored row gets the tag "1" on its name view, and only a score above zero
                // highlights a button.
                if (MAP_STUDENT_SCORE.get(idStudent)!=null)
                {
                    nameTxt.setTag("1");

                    int score = MAP_STUDENT_SCORE.get(idStudent);

                    if (score>0)
                    {
                        Button button1 = (Button)v.findViewById(MAP_GRADE_BTN.get(score));
                        selectBtn(button1,score);
                    }
                }


                // A stored comment replaces the row's comment text and is shown in black.
                if (MAP_STUDENT_COMMENT.get(idStudent)!=null)
                {
                    String comment = MAP_STUDENT_COMMENT.get(idStudent);
                    TextView commentText = (TextView)v.findViewById(R.id.commentTxt);
                    commentText.setText(comment);
                    commentText.setTextColor(ContextCompat.getColor(context,R.color.black));
                }



                final Button passableBtn = (Button)v.findViewById(R.id.passableBtn);
                // In an Arabic locale, the first and last buttons get a smaller text size of 10,
                // in the default sp unit of setTextSize.
                if (Locale.getDefault().getLanguage().equals("ar")) {

                    passableBtn.setTextSize(10);
                }

                final Button moyenBtn = (Button)v.findViewById(R.id.moyenBtn);
                final Button bienBtn = (Button)v.findViewById(R.id.bienBtn);
                final Button tresBienBtn = (Button)v.findViewById(R.id.tresBienBtn);
                final Button excellentBtn = (Button)v.findViewById(R.id.excellentBtn);


                if (Locale.getDefault().getLanguage().equals("ar")) {

                    excellentBtn.setTextSize(10);
                }

                // Keyed by the MSGradeEval scores, so a click can select one button and unselect
                // the other four. It is final so the listeners can capture it.
                final Map<Integer,Button> mapButtons = new HashMap<>();
                mapButtons.put(MSGradeEval.PASSABLE.getScore(),passableBtn);
                mapButtons.put(MSGradeEval.ASSEZ_BIEN.getScore(),moyenBtn);
                mapButtons.put(MSGradeEval.BIEN.getScore(),bienBtn);
                mapButtons.put(MSGradeEval.TRES_BIEN.getScore(),tresBienBtn);
                mapButtons.put(MSGradeEval.EXCELLENT.getScore(),excellentBtn);



                for (final Map.Entry<Integer,Button> entry : mapButtons.entrySet())
                {
                    Button gradeButton = entry.getValue();
                    final Integer score = entry.getKey();




                    // Grade listeners are attached only for an unvalidated evaluation opened with
                    // no teacherOrParent value. Otherwise the grade and comment buttons have their
                    // listeners cleared, making the row read-only.
                    if (!evalValidated && teacherOrParent==null) {


                        gradeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {



                                // Only a student's first grade counts: evalsSize goes up, and
                                // remainingStudents goes down without dropping below zero. A
                                // regrade finds the key already present and leaves both unchanged.
                                // This check must run before onClickButton inserts the key.
                                if (!MAP_STUDENT_SCORE.containsKey(students.get(position).getId_student())) {

                                    evalsSize++;

                                    if (remainingStudents > 0) {
                                        remainingStudents--;

                                        studentsNbr.setText(getResources().getString(R.string.teacherEvalText2) + Integer.toString(remainingStudents));
                                    }

                                }

                                onClickButton(mapButtons, score, position);
                            }
                        });
                    }
                    else
                    {
                        gradeButton.setOnClickListener(null);
                        commentBtn.setOnClickListener(null);

                    }




                }

            }

            return v;
        }


        /**
         * Records the score locally first, highlights the chosen button, unhighlights the rest,
         * and then posts the score with any stored comment when online. Offline, the score stays
         * only in the map, and the counters are not refreshed, since setCounts runs only after a
         * successful save.
         */
        private void onClickButton(Map<Integer,Button> mapButtons, Integer score, int position)
        {
            MAP_STUDENT_SCORE.put(students.get(position).getId_student(), score);


            if (mapButtons.containsKey(score))
            {
                selectBtn(mapButtons.get(score),score);

                for (Integer s : MSGradeEval.getScores())
                {
                    if (s!=score && mapButtons.containsKey(s))
                    {
                        unSelectBtn(mapButtons.get(s),s);
                    }
                }

                if (isInternetAvailable(context))
                {
                    String idStudent = students.get(position).getId_student();
                    runPostService(idStudent, Integer.toString(score), MAP_STUDENT_COMMENT.get(idStudent));
                }


            }

        }

        /**
         * Applies the unselected look to the button with the given id: grade-coloured stroke and
         * text on a white fill.
         */
        private void setUIColors(View v, int btnId, int score)
        {
            final Button btn = (Button)v.findViewById(btnId);
            GradientDrawable passableDrawable = (GradientDrawable) btn.getBackground();
            passableDrawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
            passableDrawable.setCornerRadius(5f);
            passableDrawable.setColor(ContextCompat.getColor(context, R.color.white));

            btn.setTextColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        }

        /**
         * Applies the selected look: grade-coloured fill and stroke with white text.
         */
        public void selectBtn(Button button, int score)
        {
            GradientDrawable btnDrawable = (GradientDrawable) button.getBackground();
            btnDrawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
            btnDrawable.setCornerRadius(5f);
            btnDrawable.setColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));

            button.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        /**
         * Restores the unselected look that the adapter's setUIColors applies, but takes the
         * Button itself instead of an id.
         */
        public void unSelectBtn(Button button, int score)
        {
            GradientDrawable btnDrawable = (GradientDrawable) button.getBackground();
            btnDrawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
            btnDrawable.setCornerRadius(5f);
            btnDrawable.setColor(ContextCompat.getColor(context, R.color.white));

            button.setTextColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        }


    }



}
