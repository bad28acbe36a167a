/*
 * Renders survey rows for a list, taking items from the ListDataAdapter base class and using a
 * single view type. For each MSSurvey it fills in the content, the formatted date, the total of
 * its item counts and a done badge. It then wires a row tap that opens sondageDetailsActivity with
 * the survey, that total and the caller's role, and finishes the hosting Activity.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.survey.MSSurvey;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;

public class SondageAdapter extends ListDataAdapter
{
    /**
     * Role passed on to the details screen when a row is tapped.
     */
    String teacherOrParent;

    @Override
    public int getViewTypeCount()
    {
        // Only one row layout is used, so every position reports type 0.
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    /**
     * context must be an Activity, because a row tap casts it in order to finish the screen.
     */
    public SondageAdapter(Context context, String teacherOrParent)
    {
        this.teacherOrParent = teacherOrParent;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Items that are not MSSurvey get no binding, and the given convertView is returned as it
        // is. Surveys always get a freshly inflated row.
        if (getItem(position) instanceof MSSurvey)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.sondage_fragment_adapter, null);
            setTextStyle(convertView, "fonts/Montserrat-Light.otf");

            final MSSurvey survey = (MSSurvey) getItem(position);
            final ViewHolder holder = new ViewHolder();
            holder.survey_content = (TextView) convertView.findViewById(R.id.survey_content);
            holder.survey_date = (TextView) convertView.findViewById(R.id.survey_date);
            holder.survey_count = (TextView) convertView.findViewById(R.id.survey_count);
            holder.done = (TextView) convertView.findViewById(R.id.done);
            holder.openSurveyDetailsBtn = (ImageView) convertView.findViewById(R.id.openSurveyDetailsBtn);
            holder.surveyRow = (RelativeLayout) convertView.findViewById(R.id.surveyRow);
            holder.survey_content.setText(survey.getContent());


            // "HH" is a 24-hour clock, so 14:05 and 02:05 show as distinct times.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm");
            String date = sdf.format(survey.getDate());
            holder.survey_date.setText(date);
            setTextStyle(holder.survey_date, "fonts/Montserrat-Regular.otf");
            setDrawableBackground(context, holder.survey_date, R.color.transparent, R.color.lightBlue, 5);

            // The total is the sum of each item's count string parsed as an int; for example,
            // counts "3", "0" and "5" give 8, which is shown followed by a localized label.
            int count = 0;
            if (survey.getItems().size() != 0)
            {
                for (int i = 0; i < survey.getItems().size(); i++)
                {
                    count += Integer.parseInt(survey.getItems().get(i).getCount());
                }
            }
            // Copied into a final local so the click listener below can capture it.
            final int survey_count = count;
            holder.survey_count.setText(Integer.toString(count) + " " + context.getResources().getString(R.string.administrationText16));

            // An achieved value of "0" hides the badge but keeps its space, and "1" shows it on a
            // red background. Any other value leaves the badge as inflated.
            if (survey.getAchieved().equals("0"))
            {
                holder.done.setVisibility(View.INVISIBLE);
            }
            else if (survey.getAchieved().equals("1"))
            {
                setDrawableBackground(context, holder.done, R.color.red, R.color.red, 10);
                holder.done.setVisibility(View.VISIBLE);
            }

            // onClick on a survey
            holder.surveyRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The details screen receives the survey, the precomputed total and the role.
                    // This Activity is then finished, so it is no longer on the back stack under
                    // the details screen.
                    Intent intent = new Intent(context, sondageDetailsActivity.class);
                    intent.putExtra("survey",survey);
                    intent.putExtra("survey_count",survey_count);
                    intent.putExtra("teacherOrParent", teacherOrParent);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
            convertView.setTag(holder);
        }
        return convertView;
    }

    public static class ViewHolder
    {
        public TextView survey_content;
        public TextView survey_count;
        public TextView done;
        public TextView survey_date;
        public ImageView openSurveyDetailsBtn;
        public RelativeLayout surveyRow;
    }
}
