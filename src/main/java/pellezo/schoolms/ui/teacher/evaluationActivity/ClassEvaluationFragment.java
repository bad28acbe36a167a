/*
 * Shows one module's class evaluation taken from the hosting SupervisorEvaluationActivity. The
 * screen has the evaluation date, how many students got each grade from 1 to 5, and a per-student
 * list. onCreateView reads the evaluations and the current tab index from the activity and calls
 * fillEvaluationData. fillEvaluationData rebuilds the score map, colours the count badges, then
 * shows either the no-evaluations text or the counts from setCounts before it binds
 * EvalFragmentAdapter. openGraph sends a student id back to the activity's
 * runGetModuleEvaluationsService. The host must be a SupervisorEvaluationActivity, because
 * getActivity() is cast to it.
 */
package pellezo.schoolms.ui.teacher.evaluationActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.evaluation.MSClassEvaluation;
import pellezo.schoolms.model.evaluation.MSGradeEval;
import pellezo.schoolms.model.evaluation.MSStudentEvaluation;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassEvaluationFragment extends Fragment {
    Context context = getActivity();
    /**
     * Only instantiated here, filled nowhere in this fragment.
     */
    Map<String, String> MAP_STUDENT_COMMENT;
    /**
     * Maps a student id to the parsed score. A repeated student id keeps the last score.
     */
    Map<String, Integer> MAP_STUDENT_SCORE;
    /**
     * Maps a score to the number of students who received it. setCounts rebuilds it.
     */
    Map<Integer, Integer> MAP_COUNT_EVAL;
    SupervisorEvaluationActivity activity;
    List<MSStudentEvaluation> studentEvaluations;
    List<MSClassEvaluation> evaluations;
    int evalsSize;
    /**
     * Set to true only when the module's validated flag is "1". Otherwise it keeps its previous
     * value, which starts as null.
     */
    Boolean evalValidated;
    private View rootView;
    protected MSServiceManager manager;

    /**
     * Indexed by score minus one: score 1 maps to passableCount and score 5 to excellentCount.
     */
    int[] textviewsIds={
            R.id.passableCount,
            R.id.moyenCount,
            R.id.bienCount,
            R.id.tresBienCount,
            R.id.excellentCount
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.supervisor_eval_fragment, container, false);
        activity = ((SupervisorEvaluationActivity) getActivity());
        evaluations = activity.getEvaluations();
        int moduleIndex=activity.getTabIndex();
        fillEvaluationData(moduleIndex);

        return rootView;
    }

    /**
     * The three maps are recreated on each call, so a call with another moduleIndex does not mix
     * in earlier scores.
     */
    public void fillEvaluationData(int moduleIndex) {
        MAP_STUDENT_COMMENT = new HashMap<>();
        MAP_STUDENT_SCORE = new HashMap<>();
        MAP_COUNT_EVAL = new HashMap<>();
        setUIColors();
        TextView dateTxt = (TextView) rootView.findViewById(R.id.dateTxt);
        TextView noEvalsText = (TextView) rootView.findViewById(R.id.noEvalsText);

        RelativeLayout evalDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.evalDetailsLayout);

        // When evaluations is non-empty, moduleIndex must be a valid index into it, and
        // getValidated() must be non-null for the equals call.
        if(evaluations.size()!=0){
                studentEvaluations = evaluations.get(moduleIndex).getEvaluation().getEvals();
                evalsSize=studentEvaluations.size();

            if(evaluations.get(moduleIndex).getEvaluation().getValidated().equals("1")){
                evalValidated=true;
            }

                // The date, formatted like day, short month and year, is appended to the
                // teacherEvalText5 label.
                String evalDate=new SimpleDateFormat("d MMM yyyy").format(evaluations.get(moduleIndex).getEvaluation().getDay());
                dateTxt.setText(getResources().getString(R.string.teacherEvalText5) + evalDate);
        }
        // Null scores are only counted. Every other score goes through Integer.parseInt, which
        // throws NumberFormatException on non-numeric text.
        int invalidScores=0;
        Boolean emptyEval=false;
        if(studentEvaluations!=null){
            if(studentEvaluations.size()!=0){
                for(MSStudentEvaluation eval:studentEvaluations){
                    if(eval.getScore()==null){
                        invalidScores++;
                    }else{
                        MAP_STUDENT_SCORE.put(eval.getId_student(), Integer.parseInt(eval.getScore()));
                    }
                }
            }
        }

        // When evaluations is empty, studentEvaluations stays null, so an empty list is used. A list where
        // every score is null, including an empty list, is treated as not yet evaluated.
        if(studentEvaluations==null){
            studentEvaluations = new ArrayList<>();
        }
        // For example, with 3 students and 3 null scores, the list shows as unevaluated. With 3
        // students and one scored, the badges are shown and filled by setCounts.
        if(invalidScores==studentEvaluations.size()){
            emptyEval=true;
            noEvalsText.setVisibility(View.VISIBLE);
            evalDetailsLayout.setVisibility(View.GONE);
        }else{
            noEvalsText.setVisibility(View.GONE);
            evalDetailsLayout.setVisibility(View.VISIBLE);
            setCounts();
        }
        ListView eval_listView = (ListView) rootView.findViewById(R.id.eval_listView);
        EvalFragmentAdapter teacherEvaluationAdapter = new EvalFragmentAdapter(getContext(), studentEvaluations, emptyEval);
        eval_listView.setAdapter(teacherEvaluationAdapter);

    }

    /**
     * Fills each of the five count badges with its grade colour, scores 1 to 5 in order.
     */
    public void setUIColors() {
        TextView passableCount = (TextView) rootView.findViewById(R.id.passableCount);
        renderDrawable(passableCount, 1);

        TextView moyenCount = (TextView) rootView.findViewById(R.id.moyenCount);
        renderDrawable(moyenCount, 2);

        TextView bienCount = (TextView) rootView.findViewById(R.id.bienCount);
        renderDrawable(bienCount, 3);

        TextView tresBienCount = (TextView) rootView.findViewById(R.id.tresBienCount);
        renderDrawable(tresBienCount, 4);

        TextView excellentCount = (TextView) rootView.findViewById(R.id.excellentCount);
        renderDrawable(excellentCount, 5);
    }

    /**
     * The view's background must be a GradientDrawable, and MAP_COLOR_GRADE must hold a parseable
     * colour string for the score. Stroke and fill use the same colour.
     */
    private void renderDrawable(TextView textView, int score) {
        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        drawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        drawable.setCornerRadius(7);
        drawable.setColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
    }

    /**
     * Works in two passes: first it tallies students per score, then it writes a count to every
     * badge, showing 0 for grades nobody received.
     */
    public void setCounts(){
        int count;
        MAP_COUNT_EVAL.clear();

        // MAP_STUDENT_SCORE holds each scored student's score, filled in fillEvaluationData.
        for (Integer score : MAP_STUDENT_SCORE.values()) {
            count = 0;
            if (MAP_COUNT_EVAL.containsKey(score)) {
                count = MAP_COUNT_EVAL.get(score);
            }
            count++;
            MAP_COUNT_EVAL.put(score, count);
        }

        // Each score from MSGradeEval.getScores() is used as score-1 into textviewsIds, so it must
        // lie in 1 to 5. Scores {3, 3, 5} give the badges 0, 0, 2, 0, 1.
        for (Integer score : MSGradeEval.getScores()) {
            TextView countTxt = (TextView) rootView.findViewById(textviewsIds[score-1]);
            count = 0;
            if (MAP_COUNT_EVAL.containsKey(score)) {
                count = MAP_COUNT_EVAL.get(score);
            }
            countTxt.setText(Integer.toString(count));
        }
    }

    /**
     * The row position is resolved from the clicked view's parent, so v must sit directly inside a
     * list row. The position then indexes the same list the adapter shows, which yields the
     * student id for the activity.
     */
    public void openGraph(View v) {
        ListView notes_listView = (ListView) rootView.findViewById(R.id.eval_listView);
        int position = notes_listView.getPositionForView((View) v.getParent());
        String student_id=studentEvaluations.get(position).getId_student();
        activity.runGetModuleEvaluationsService(student_id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
