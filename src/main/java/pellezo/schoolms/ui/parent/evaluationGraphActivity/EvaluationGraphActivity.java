/*
 * Shows one module's global evaluation scores as a line chart, with one point per week evaluation
 * and each point labelled by its date. onCreate reads the serialized MSEvaluation from the
 * "moduleEval" extra and then calls setEvalData. setEvalData finds the first evaluation type whose
 * type is "global". If that type has no evaluations, it hides the chart and shows the empty
 * message. Otherwise it builds date labels and score entries and hands them to the base activity's
 * drawGraph.
 */
package pellezo.schoolms.ui.parent.evaluationGraphActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.evaluation.MSEvaluation;
import pellezo.schoolms.model.evaluation.MSEvaluationType;
import pellezo.schoolms.model.evaluation.MSWeekEvaluation;
import pellezo.schoolms.ui.BaseActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EvaluationGraphActivity extends BaseActivity {

    private LineChart mChart;
    private MSEvaluation moduleEval;
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_evaluation_activity);
        setAllTextsStyle((LinearLayout)findViewById(R.id.graph_layout), "fonts/Montserrat-Light.otf");
        ((TextView)findViewById(R.id.title)).setText(R.string.evalText3);
        ((TextView)findViewById(R.id.back)).setText(R.string.homeText6);
        mChart = (LineChart) findViewById(R.id.chart1);
        // setEvalData reads moduleEval straight away, so it must be assigned before the call
        // below.
        moduleEval = (MSEvaluation) getIntent().getSerializableExtra("moduleEval");
        setEvalData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.line, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and none of them triggers any action.
        return true;
    }

    // draws the graph from the module's global evaluations
    private void setEvalData(){

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> vals1 = new ArrayList<Entry>();

        TextView noEvalFound = (TextView)findViewById(R.id.noEvalFound);

        for (MSEvaluationType evalType : moduleEval.getEvaluation_type()) {

            // Only the first "global" type is used, because the break below ends the loop after it
            // whether or not it had evaluations. If no type is "global", neither view's visibility
            // is changed.
            if (!evalType.getType().equals("global")) continue;

            if (evalType.getEvaluations().size() == 0){
                mChart.setVisibility(View.GONE);
                noEvalFound.setVisibility(View.VISIBLE);
            }
            else {
                mChart.setVisibility(View.VISIBLE);
                noEvalFound.setVisibility(View.GONE);

                int i = 0;
                for (MSWeekEvaluation weekEval : evalType.getEvaluations()) {
                    // Labels use the day-month-year pattern with a dash between the fields.
                    String date = new SimpleDateFormat("dd-MM-yyyy").format(weekEval.getDate());
                    xVals.add(date);
                    // The x index is the position in the list, so entry i lines up with label i in
                    // xVals. For example, the third week gets index 2 and its date sits at index 2
                    // of xVals.
                    vals1.add(new Entry(weekEval.getScore(), i));
                    i++;
                }

                drawGraph(this, mChart, xVals, vals1);
            }
            break;
        }
    }

}
