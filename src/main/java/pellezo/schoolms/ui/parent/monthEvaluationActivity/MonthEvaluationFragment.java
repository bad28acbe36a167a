/*
 * Renders one module's evaluation summary inside MonthEvaluationActivity. It shows two panels for
 * the current and last week's global evaluation, the class's per-grade counts, and a line chart of
 * every global score. onCreateView reads both evaluation lists and the tab index from the
 * activity, then passes that index to presentWeeksEval, setEvalCount and setEvalData in turn.
 * Every helper finds its views through the inflated rootView. moduleEval, which setEvalData
 * stores, is what the graph button later sends to EvaluationGraphActivity. Scores become grades
 * through MSGradeEval.getGrade, and grades become colors through Constants.MAP_COLOR_EVAL.
 */
package pellezo.schoolms.ui.parent.monthEvaluationActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.evaluation.MSClassEvaluationByModule;
import pellezo.schoolms.model.evaluation.MSCountEvalByScore;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.model.evaluation.MSEvaluationType;
import pellezo.schoolms.model.evaluation.MSGradeEval;
import pellezo.schoolms.model.evaluation.MSWeekEvaluation;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.parent.evaluationGraphActivity.EvaluationGraphActivity;

import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that is only usable inside MonthEvaluationActivity, because it casts its host to that
 * type and pulls all its data from it.
 */
public class MonthEvaluationFragment extends Fragment {

    /**
     * Inflated once in onCreateView; every helper below calls findViewById on it, so none of them
     * may run before inflation.
     */
    private View rootView;
    MonthEvaluationActivity activity;
    LineChart mChart;
    /**
     * Kept as fields because presentWeeksEval shows or hides these frames after onCreateView has
     * styled them.
     */
    LinearLayout bar1, bar2;

    /**
     * Keyed by grade score from 0 to 5, with 0 mapped to an empty label; presentWeeksEval looks
     * labels up by grade score, not by raw score.
     */
    Map<Integer, String> MAP_ID_MENTION;

    protected MSServiceManager manager;
    List<MSEvaluation> evaluations;
    /**
     * evaluations feeds the week panels and counts, while evaluationsGraph feeds the chart and the
     * graph button; both are read at the same tab index.
     */
    List<MSEvaluation> evaluationsGraph;
    /**
     * Null until setEvalData runs; the graph button sends whatever value it holds at click time.
     */
    MSEvaluation moduleEval;
    int modNbr;

    /**
     * Reset to the UNKNOWN grade's score for each global evaluation type before the week panels
     * are filled.
     */
    int week1_score,week2_score;
    Context context = getActivity();

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.month_evaluation_fragment, container, false);
        // Throws ClassCastException if the fragment is attached to any other activity.
        activity = ((MonthEvaluationActivity) getActivity());

        evaluations = activity.getEvaluations();
        evaluationsGraph = activity.getEvaluationsGraph();
        // Works here because rootView was inflated just above; the circle colors are fixed per
        // grade and do not depend on the loaded data.
        setCirclesColor();

        mChart = (LineChart) rootView.findViewById(R.id.chart1);

        bar1 = (LinearLayout) rootView.findViewById(R.id.bar1);
        // The cast requires the layout background of bar1 to be a shape drawable; both frames get
        // the same 5px gray stroke, white fill and 10px corners.
        GradientDrawable bar1Drawable = (GradientDrawable) bar1.getBackground();
        bar1Drawable.setStroke(5, ContextCompat.getColor(getActivity(),R.color.headerGray));
        bar1Drawable.setColor(ContextCompat.getColor(getActivity(),R.color.white));
        bar1Drawable.setCornerRadius( 10);

        bar2 = (LinearLayout) rootView.findViewById(R.id.bar2);
        GradientDrawable bar2Drawable =(GradientDrawable) bar2.getBackground();
        bar2Drawable.setStroke(5, ContextCompat.getColor(getActivity(),R.color.headerGray));
        bar2Drawable.setColor(ContextCompat.getColor(getActivity(),R.color.white));
        bar2Drawable.setCornerRadius( 10);

        // Anonymous HashMap subclass filled in its instance initializer; getResources is usable
        // because the fragment is attached while onCreateView runs.
        MAP_ID_MENTION = new HashMap<Integer, String>() {{
            put(0, "");
            put(1, getResources().getString(R.string.veryBad));
            put(2, getResources().getString(R.string.bad));
            put(3, getResources().getString(R.string.medium));
            put(4, getResources().getString(R.string.good));
            put(5, getResources().getString(R.string.excellent));
        }};

        // The same index selects the module in both lists; an index past either list's end throws
        // IndexOutOfBoundsException in the calls below.
        int tabIndex = activity.getTabIndex();
        presentWeeksEval(tabIndex);
        // Counts come from evaluations, not evaluationsGraph.
        setEvalCount(evaluations.get(tabIndex).getClassEvals());

        // Must run before the graph button can be used, because it sets moduleEval.
        setEvalData(tabIndex);

        return rootView;
    }

    /**
     * The parameter shadows the modNbr field and is the module's position in evaluations.
     */
    public void presentWeeksEval(int modNbr) {
        List<MSEvaluationType> evalTypes = evaluations.get(modNbr).getEvaluation_type();
        TextView textWeek1Comment = (TextView) rootView.findViewById(R.id.week1_comment);
        TextView textWeek2Comment = (TextView) rootView.findViewById(R.id.week2_comment);;
        TextView week1_mention = (TextView) rootView.findViewById(R.id.week1_mention);
        TextView title1 = (TextView) rootView.findViewById(R.id.title1);
        LinearLayout classEval1 = (LinearLayout) rootView.findViewById(R.id.classEval1);
        TextView noEvalFound1 = (TextView) rootView.findViewById(R.id.noEvalFound1);

        TextView week2_mention = (TextView) rootView.findViewById(R.id.week2_mention);
        TextView title2 = (TextView) rootView.findViewById(R.id.title2);
        LinearLayout classEval2 = (LinearLayout) rootView.findViewById(R.id.classEval2);
        TextView noEvalFound2 = (TextView) rootView.findViewById(R.id.noEvalFound2);

        // With no evaluation types, both panels show only their placeholder; if types exist but
        // none is "global", the views keep their layout defaults.
        if(evalTypes.size() == 0){

            noEvalFound1.setVisibility(View.VISIBLE);
            week1_mention.setVisibility(View.GONE);
            bar1.setVisibility(View.GONE);
            title1.setVisibility(View.GONE);
            classEval1.setVisibility(View.GONE);
            textWeek1Comment.setVisibility(View.GONE);

            noEvalFound2.setVisibility(View.VISIBLE);
            week2_mention.setVisibility(View.GONE);
            bar2.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
            classEval2.setVisibility(View.GONE);
            textWeek2Comment.setVisibility(View.GONE);
        }

       //recuperation des evaluation
        for (MSEvaluationType evalType : evalTypes) {
            // Only "global" types fill the panels; the loop does not stop, so if several match,
            // the last one's values remain on screen.
            if (evalType.getType().equals("global")){

                List<MSWeekEvaluation> evaluations = evalType.getEvaluations();
                // Resetting here keeps a score from an earlier matching type from carrying into a
                // week that has no evaluation.
                week1_score = MSGradeEval.UNKNOWN.getScore();
                week2_score = MSGradeEval.UNKNOWN.getScore();
                MSWeekEvaluation currentEvaluation = evalType.getCurrentEvaluation();

                //evaluation de la semaine 1
                if (currentEvaluation != null){

                    //week 1 view
                    noEvalFound1.setVisibility(View.GONE);
                    week1_mention.setVisibility(View.VISIBLE);
                    bar1.setVisibility(View.VISIBLE);
                    title1.setVisibility(View.VISIBLE);
                    classEval1.setVisibility(View.VISIBLE);
                    textWeek1Comment.setVisibility(View.VISIBLE);

                    week1_score = currentEvaluation.getScore();
                    // A missing comment falls back to the generic evalText5 string.
                    if(currentEvaluation.getComment() == null){
                        textWeek1Comment.setText(getResources().getString(R.string.evalText5));
                    }else{
                        textWeek1Comment.setText(currentEvaluation.getComment());
                    }

                    //week 1 view
                    TextView week1_one = (TextView) rootView.findViewById(R.id.week1_one);
                    TextView week1_two = (TextView) rootView.findViewById(R.id.week1_two);
                    TextView week1_three = (TextView) rootView.findViewById(R.id.week1_three);
                    TextView week1_four = (TextView) rootView.findViewById(R.id.week1_four);
                    TextView week1_five = (TextView) rootView.findViewById(R.id.week1_five);

                    // Raw score goes to a grade, and the grade's own score picks the label; a
                    // grade score that has no key in MAP_ID_MENTION yields null text.
                    MSGradeEval grade1 = MSGradeEval.getGrade(week1_score);
                    String mention1 = MAP_ID_MENTION.get(grade1.getScore());

                    //text mention
                    week1_mention.setText(mention1);

                    // Hex color string for this grade, used for every filled cell so the bar has
                    // one color.
                    String color1 = Constants.MAP_COLOR_EVAL.get(grade1);

                    // Cell k is filled when the score reaches the kth grade's score, otherwise it
                    // stays white; a score that reaches BIEN but not TRES_BIEN fills the first
                    // three cells and leaves two white.
                    week1_one.setBackgroundColor(Color.parseColor((week1_score >= MSGradeEval.PASSABLE.getScore()) ? color1 : "#ffffff"));
                    week1_two.setBackgroundColor(Color.parseColor((week1_score >= MSGradeEval.ASSEZ_BIEN.getScore()) ? color1 : "#ffffff"));
                    week1_three.setBackgroundColor(Color.parseColor((week1_score >= MSGradeEval.BIEN.getScore()) ? color1 : "#ffffff"));
                    week1_four.setBackgroundColor(Color.parseColor((week1_score >= MSGradeEval.TRES_BIEN.getScore()) ? color1 : "#ffffff"));
                    week1_five.setBackgroundColor(Color.parseColor((week1_score >= MSGradeEval.EXCELLENT.getScore()) ? color1 : "#ffffff"));
                }else{
                    noEvalFound1.setVisibility(View.VISIBLE);
                    week1_mention.setVisibility(View.GONE);
                    bar1.setVisibility(View.GONE);
                    title1.setVisibility(View.GONE);
                    classEval1.setVisibility(View.GONE);
                    textWeek1Comment.setVisibility(View.GONE);
                }



                //evaluation de la semaine 2
                MSWeekEvaluation lastEvaluation = evalType.getLastEvaluation();
                if (lastEvaluation != null){
                    //week 2 view
                    noEvalFound2.setVisibility(View.GONE);
                    week2_mention.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    title2.setVisibility(View.VISIBLE);
                    classEval2.setVisibility(View.VISIBLE);
                    textWeek2Comment.setVisibility(View.VISIBLE);

                    week2_score = lastEvaluation.getScore();
                    if(lastEvaluation.getComment() != null){
                        textWeek2Comment.setText(lastEvaluation.getComment());
                    }else {
                        textWeek2Comment.setText(getResources().getString(R.string.evalText5));
                    }

                    //week 2 view
                    TextView week2_one = (TextView) rootView.findViewById(R.id.week2_one);
                    TextView week2_two = (TextView) rootView.findViewById(R.id.week2_two);
                    TextView week2_three = (TextView) rootView.findViewById(R.id.week2_three);
                    TextView week2_four = (TextView) rootView.findViewById(R.id.week2_four);
                    TextView week2_five = (TextView) rootView.findViewById(R.id.week2_five);

                    MSGradeEval grade = MSGradeEval.getGrade(week2_score);
                    String mention2 = MAP_ID_MENTION.get(grade.getScore());

                    //text mention
                    week2_mention.setText(mention2);

                    String color2 = Constants.MAP_COLOR_EVAL.get(grade);
                    week2_one.setBackgroundColor(Color.parseColor(color2));
                    week2_two.setBackgroundColor(Color.parseColor((week2_score >= MSGradeEval.ASSEZ_BIEN.getScore()) ? color2 : "#ffffff"));
                    week2_three.setBackgroundColor(Color.parseColor((week2_score >= MSGradeEval.BIEN.getScore()) ? color2 : "#ffffff"));
                    week2_four.setBackgroundColor(Color.parseColor((week2_score >= MSGradeEval.TRES_BIEN.getScore()) ? color2 : "#ffffff"));
                    week2_five.setBackgroundColor(Color.parseColor((week2_score >= MSGradeEval.EXCELLENT.getScore()) ? color2 : "#ffffff"));
                }else{
                    noEvalFound2.setVisibility(View.VISIBLE);
                    week2_mention.setVisibility(View.GONE);
                    bar2.setVisibility(View.GONE);
                    title2.setVisibility(View.GONE);
                    classEval2.setVisibility(View.GONE);
                    textWeek2Comment.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Current counts fill the week1_*_nbr circles and last counts fill the week2_*_nbr circles,
     * using the same grade-to-position order as the score cells.
     */
    public void setEvalCount(MSClassEvaluationByModule classEvalsByModule){

        List<MSCountEvalByScore> currentCountEvals = classEvalsByModule.getCurrent();
        setEvalCount(currentCountEvals,R.id.week1_one_nbr,R.id.week1_two_nbr,R.id.week1_three_nbr,R.id.week1_four_nbr,R.id.week1_five_nbr);

        List<MSCountEvalByScore> lastCountEvals = classEvalsByModule.getLast();
        setEvalCount(lastCountEvals,R.id.week2_one_nbr,R.id.week2_two_nbr,R.id.week2_three_nbr,R.id.week2_four_nbr,R.id.week2_five_nbr);

    }

    private void setEvalCount(List<MSCountEvalByScore> msCountEvals,
                              int weekOne, int weekTwo, int weekThree, int weekFour, int weekFive){

        // Each count goes to the circle of its grade; any grade outside the five cases (UNKNOWN,
        // for example) has no case and is dropped. A grade missing from the list leaves its
        // circle's text unchanged, and if a grade appears twice the later count wins.
        for(MSCountEvalByScore countEval : msCountEvals){
            MSGradeEval grade = countEval.getGrade();
            switch (grade){
                case PASSABLE:
                    setCount(countEval,weekOne);
                    break;

                case ASSEZ_BIEN:
                    setCount(countEval,weekTwo);
                    break;

                case BIEN:
                    setCount(countEval,weekThree);
                    break;

                case TRES_BIEN:
                    setCount(countEval,weekFour);
                    break;

                case EXCELLENT:
                    setCount(countEval,weekFive);
                    break;
            }
        }
    }

    /**
     * Writes the count as plain decimal text into the view with the given id.
     */
    private void setCount(MSCountEvalByScore mscounteval,int id){
        TextView countTxt = (TextView) rootView.findViewById(id);
        countTxt.setText(Integer.toString(mscounteval.getCount()));
    }

    /**
     * Fills the line chart from evaluationsGraph at the given index and records that module in
     * moduleEval for the graph button.
     */
    public void setEvalData(int modNbr){

        //data for the graph
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<com.github.mikephil.charting.data.Entry> vals1 = new ArrayList<com.github.mikephil.charting.data.Entry>();

        TextView noEvalFound3 = (TextView) rootView.findViewById(R.id.noEvalFound3);

        moduleEval = evaluationsGraph.get(modNbr);
        // Only the first "global" type is charted: other types are skipped by continue, and the
        // break after it ends the loop.
        for(MSEvaluationType evalType : moduleEval.getEvaluation_type()){
            // X index of each chart point; it restarts per type, but only one type is ever
            // plotted.
            int i = 0;
            if (evalType.getType().equals("global")){
                // An empty global history hides the chart and shows the noEvalFound3 placeholder
                // instead.
                if(evalType.getEvaluations().size() == 0){
                    mChart.setVisibility(View.GONE);
                    noEvalFound3.setVisibility(View.VISIBLE);
                }else{

                    mChart.setVisibility(View.VISIBLE);
                    noEvalFound3.setVisibility(View.GONE);

                    //draw graphic
                    for(MSWeekEvaluation weekEval : evalType.getEvaluations()){
                        // Each label is the evaluation date as day-month-year, formatted in the
                        // default locale.
                        String date = new SimpleDateFormat("dd-MM-yyyy").format(weekEval.getDate());
                        xVals.add(date);
                        // The entry's x index equals the label's position, so point i sits under
                        // xVals[i]; three evaluations give labels and points at indices 0, 1 and
                        // 2.
                        vals1.add(new com.github.mikephil.charting.data.Entry(weekEval.getScore(), i));
                        i++;
                    }

                    // The hosting activity does the actual chart setup and drawing.
                    activity.draw(activity,mChart,xVals,vals1);
                }
                break;
            }else{
                continue;
            }
        }


    }

    /**
     * Colors the count circle at the same position in both week panels with the color of the grade
     * that score maps to, so both panels share one color key. Each circle's background must be a
     * shape drawable for the cast to succeed.
     */
    private void setCircleColor(int score, int weekOne, int weekTwo){
        String color1 = Constants.MAP_COLOR_EVAL.get(MSGradeEval.getGrade(score));

        TextView circle1 = (TextView) rootView.findViewById(weekOne);
        GradientDrawable drawable1 =(GradientDrawable) circle1.getBackground();
        drawable1.setColor(Color.parseColor(color1));

        TextView circle2 = (TextView) rootView.findViewById(weekTwo);
        GradientDrawable drawable2 =(GradientDrawable) circle2.getBackground();
        drawable2.setColor(Color.parseColor(color1));
    }

    /**
     * Scores 1 to 5 are passed through MSGradeEval.getGrade, giving one color per count position
     * from one to five.
     */
    private void setCirclesColor(){
        setCircleColor(1,R.id.week1_one_nbr,R.id.week2_one_nbr);
        setCircleColor(2,R.id.week1_two_nbr,R.id.week2_two_nbr);
        setCircleColor(3,R.id.week1_three_nbr,R.id.week2_three_nbr);
        setCircleColor(4,R.id.week1_four_nbr,R.id.week2_four_nbr);
        setCircleColor(5,R.id.week1_five_nbr,R.id.week2_five_nbr);
    }

    /**
     * The listener is attached here, after onCreateView, so rootView already holds the button.
     */
    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        Button openGraphBtn = (Button) rootView.findViewById(R.id.openGraphBtn);

        openGraphBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EvaluationGraphActivity.class);
                // The extra is read when the button is clicked, so it carries the module from the
                // most recent setEvalData call.
                intent.putExtra("moduleEval", moduleEval);
                startActivity(intent);
            }
        });
    }
}
