/*
 * Adapts a list of students to rows that show a student's name and the days that student was
 * absent, one per line. Rows are reused: a row is inflated and its ViewHolder stored as the tag
 * only when convertView is null, otherwise the holder is read back from the tag, so every field
 * must be set on each bind. Absence days arrive as strings, are parsed with MSConstants.DAY_FORMAT
 * and reformatted for display.
 */
package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSConstants;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GetAbscenceAdapter extends ListDataAdapter {

    Context context;
    List<MSStudent> studentsList;

    public GetAbscenceAdapter(Context context, List<MSStudent> studentsList) {
       this.studentsList = studentsList;
       this.context = context;
    }

    @Override
    public MSStudent getItem(int position) {
        return studentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return studentsList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Starts empty on each call so a recycled row never keeps the days of the student it
        // showed before.
        String date = "";

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = vi.inflate(R.layout.abscence_get_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(studentsList.size() != 0) {

            MSStudent student = studentsList.get(position);
            holder.name.setText(student.getStudent_name());

            // For two or more entries each date is followed by a newline, e.g. two days give
            // "d1\nd2\n"; a single entry is shown without one.
            for(int i = 0; i < student.getAbsence().size(); i++) {

                try {
                    // An entry that fails to parse is printed and skipped while the rest still
                    // show; if the only entry fails, the date text ends up empty.
                    Date absenseDate = MSConstants.DAY_FORMAT.parse(student.getAbsence().get(i));

                    if(student.getAbsence().size() > 1) {
                        // "d MMM yyyy" gives the day without a leading zero, the short month name
                        // and a four-digit year, in the default locale.
                        date += new SimpleDateFormat("d MMM yyyy").format(absenseDate) + "\n";
                    } else {
                        date = new SimpleDateFormat("d MMM yyyy").format(absenseDate);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.date.setText(date);
        }

        return convertView;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) v.findViewById(R.id.name);
        holder.date = (TextView) v.findViewById(R.id.date);

        return holder;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView date;
    }
}
