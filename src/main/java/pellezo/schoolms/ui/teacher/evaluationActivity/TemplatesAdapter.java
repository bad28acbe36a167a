/*
 * Binds a list of MSTemplate objects to template rows, each with a text field and a delete button,
 * for the evaluation templates screen.
 */
package pellezo.schoolms.ui.teacher.evaluationActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSTemplate;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

public class TemplatesAdapter extends ListDataAdapter {

    LayoutInflater inflater;
    List<MSTemplate> evaluation_templates;

    Context context;
    MSTeacherWithModulesAndClasses teacher;
    public TemplatesAdapter(Context c, List<MSTemplate> Evaluation_templates, MSTeacherWithModulesAndClasses Teacher) {
        evaluation_templates = Evaluation_templates;
        context = c;
        teacher = Teacher;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public String getItem(int position) {
        // Returns the template text, not the MSTemplate; row clicks read the MSTemplate from the
        // row's tag instead.
        return evaluation_templates.get(position).getTemplate();
    }

    @Override
    public long getItemId(int i) {
        // A row's id is its position.
        return i;
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is the template list from the teacher reply.
        return evaluation_templates.size();
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // Each call inflates and styles a new row, and the holder is only local to this call.
        View view = LayoutInflater.from(context).inflate(R.layout.templates_item,null);
        ViewHolder holder = new ViewHolder();
        setAllTextsStyle((ViewGroup)view, "fonts/Montserrat-Light.otf");
        String temp = evaluation_templates.get(i).getTemplate();


        holder.template= (TextView) view.findViewById(R.id.template);
        holder.template.setText(temp);
        holder.deleteTemplate= (Button) view.findViewById(R.id.deleteButton);
        // the delete button carries the template id for the activity's delete handler
        holder.deleteTemplate.setTag(evaluation_templates.get(i).getId_eval_template());
        // The activity's row-click listener reads this MSTemplate back to get the chosen text.
        view.setTag(evaluation_templates.get(i));

        return  view;
    }

    public static class ViewHolder
    {
        public TextView template;
        public Button deleteTemplate;
    }
}
