/*
 * Binds the per-student rows of a class evaluation. Each row shows the student's name, five grade
 * buttons outlined in grade colours, and a button that asks the host activity to load that
 * student's module evaluations. The button for the student's score is filled solid. All grade
 * buttons are dimmed and lose any click listener, so grades are shown read-only. Rows are recycled
 * through convertView, and each bind resets all five buttons before highlighting the current
 * score, so a reused row does not keep the previous student's selection. The context must be a
 * SupervisorEvaluationActivity, since it is cast to Activity for inflating and to that class for
 * the graph button.
 */
package pellezo.schoolms.ui.teacher.evaluationActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.evaluation.MSGradeEval;
import pellezo.schoolms.model.evaluation.MSStudentEvaluation;
import pellezo.schoolms.ui.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EvalFragmentAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<MSStudentEvaluation> studentEvaluations;
    Context context;
    Boolean emptyEval;
    /**
     * Holds the row being bound. It is overwritten on every getView call.
     */
    View v;
    /**
     * Maps a score from 1 to 5 to its grade button id. It is rebuilt on each getView call.
     */
    Map<Integer, Integer> MAP_GRADE_BTN;

    public EvalFragmentAdapter(Context ctx, List<MSStudentEvaluation> eval, Boolean emptyEval) {
        this.studentEvaluations = eval;
        this.emptyEval = emptyEval;
        context = ctx;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public MSStudentEvaluation getItem(int position) {
        return studentEvaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return studentEvaluations.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        v = convertView;

        MAP_GRADE_BTN = new HashMap<Integer, Integer>() {
            {
                put(1, R.id.passableBtn);
                put(2, R.id.moyenBtn);
                put(3, R.id.bienBtn);
                put(4, R.id.tresBienBtn);
                put(5, R.id.excellentBtn);
            }
        };

        if (v == null) {
            // The context is cast to Activity, so a non-Activity context throws ClassCastException
            // here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.supervisor_eval_adapter, parent, false);

        }

        MSStudentEvaluation studentEval = studentEvaluations.get(position);

        Button button = (Button) v.findViewById(R.id.graphBtn);

        // Every button is restored to its outlined style first, which clears a highlight left on a
        // recycled row.
        for (Map.Entry<Integer, Integer> entry : MAP_GRADE_BTN.entrySet()) {
            setUIColors(v, entry.getValue(), entry.getKey());
        }

        String name = studentEval.getStudent();
        TextView nameTxt = (TextView) v.findViewById(R.id.studentName);
        nameTxt.setText(name);

        // A null score leaves every button unselected. A scored row gets the name tag "1".
        if (studentEval.getScore() != null) {
            nameTxt.setTag("1");
            int score = Integer.parseInt(studentEval.getScore());

            // Scores of 0 or below select nothing. A positive score must be 1 to 5, because
            // MAP_GRADE_BTN has no other keys and a null id would fail on unboxing.
            if (score > 0) {
                Button button1 = (Button) v.findViewById(MAP_GRADE_BTN.get(score));
                selectBtn(button1, score);
            }
        }
        Button passableBtn = (Button) v.findViewById(R.id.passableBtn);
        // In Arabic, the passable and excellent buttons drop to text size 10 (scaled pixels).
        if (Locale.getDefault().getLanguage().equals("ar"))
            passableBtn.setTextSize(10);

        Button moyenBtn = (Button) v.findViewById(R.id.moyenBtn);

        Button bienBtn = (Button) v.findViewById(R.id.bienBtn);

        Button tresBienBtn = (Button) v.findViewById(R.id.tresBienBtn);

        Button excellentBtn = (Button) v.findViewById(R.id.excellentBtn);
        if (Locale.getDefault().getLanguage().equals("ar"))
            excellentBtn.setTextSize(10);

        Map<Integer, Button> mapButtons = new HashMap<>();

        mapButtons.put(MSGradeEval.PASSABLE.getScore(), passableBtn);
        mapButtons.put(MSGradeEval.ASSEZ_BIEN.getScore(), moyenBtn);
        mapButtons.put(MSGradeEval.BIEN.getScore(), bienBtn);
        mapButtons.put(MSGradeEval.TRES_BIEN.getScore(), tresBienBtn);
        mapButtons.put(MSGradeEval.EXCELLENT.getScore(), excellentBtn);

        for (Map.Entry<Integer, Button> entry : mapButtons.entrySet()) {
            final Button gradeButton = entry.getValue();
            final Integer key = entry.getKey();

            // Clearing the listener removes any handler left on a recycled row, and half alpha
            // marks every grade button as inactive.
            gradeButton.setOnClickListener(null);
            gradeButton.setAlpha((float) 0.5);
        }

        Button openGraphBtn = (Button) v.findViewById(R.id.openGraphBtn);
        // The student id is stored in the view tag, and the click reads it from there instead of
        // capturing the position.
        openGraphBtn.setTag(studentEval.getId_student());
        openGraphBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((SupervisorEvaluationActivity) context).runGetModuleEvaluationsService((String) view.getTag());
            }
        });
        return v;
    }

    /**
     * Outlined style: white fill, with the stroke and text in the grade's colour.
     */
    private void setUIColors(View v, int btnId, int score) {
        final Button btn = (Button) v.findViewById(btnId);
        GradientDrawable passableDrawable = (GradientDrawable) btn.getBackground();
        passableDrawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        passableDrawable.setCornerRadius(5);
        passableDrawable.setColor(ContextCompat.getColor(context, R.color.white));
        btn.setTextColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
    }

    /**
     * Selected style, the inverse of setUIColors: the fill and stroke take the grade's colour and
     * the text turns white.
     */
    public void selectBtn(Button button, int score) {
        GradientDrawable btnDrawable = (GradientDrawable) button.getBackground();
        btnDrawable.setStroke(1, Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        btnDrawable.setCornerRadius(5);
        btnDrawable.setColor(Color.parseColor(Constants.MAP_COLOR_GRADE.get(score)));
        button.setTextColor(ContextCompat.getColor(context, R.color.white));
    }


}
