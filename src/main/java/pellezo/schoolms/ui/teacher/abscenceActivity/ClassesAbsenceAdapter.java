/*
 * Adapts a list of MSAbsence entries to rows that show a class room and, beneath it, the names of
 * the absent students of that class. Each getView call inflates a new row, builds a ViewHolder for
 * its two text fields and stores it as the view's tag.
 */
package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSAbsence;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

public class ClassesAbsenceAdapter extends ListDataAdapter {

    private Context context;
    /**
     * The caller's list is stored as given, not copied.
     */
    List<MSAbsence> absences;

    public ClassesAbsenceAdapter(Context context, List<MSAbsence> absences) {
        this.context = context;
        this.absences = absences;
    }

    @Override
    public int getCount() {
        return absences.size();
    }

    @Override
    public MSAbsence getItem(int position) {
        return absences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed convertView is not reused; every row is inflated anew.
        convertView = vi.inflate(R.layout.search_modules_adapter, null);
        ViewHolder holder = createViewHolder(convertView);

        convertView.setTag(holder);

        String classes = "";

        if(absences.size() != 0) {

            // Every class label gets the same grey background.
            holder.classroom.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            holder.classroom.setText(absences.get(position).getClass_room());

            // With more than one student each name is followed by a newline, so A and B give
            // "A\nB\n"; with exactly one the name stands alone; with none the text is set empty.
            for (int i = 0; i < absences.get(position).getStudents().size(); i++) {
                if(absences.get(position).getStudents().size() > 1) {
                    classes += absences.get(position).getStudents().get(i).getStudent_name() + "\n";
                } else {
                    classes = absences.get(position).getStudents().get(i).getStudent_name();
                }

            }

            holder.students.setText(classes);
        }

        return convertView;
    }

    /**
     * Holds the two text views so they are looked up once per inflated row.
     */
    private static class ViewHolder {
        public TextView classroom;
        public TextView students;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.classroom = (TextView) v.findViewById(R.id.module);
        holder.students = (TextView) v.findViewById(R.id.classes);
        return holder;
    }
}
