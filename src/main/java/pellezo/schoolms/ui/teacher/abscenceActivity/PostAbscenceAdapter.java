/*
 * Adapts students to rows holding a name and a tappable box that marks the student absent. The
 * absent flag of each MSStudent is the state: binding reads it to draw the box, and a tap flips it
 * between 1 and 0 in the same student objects the caller passed in. Drawing the box is left to the
 * hosting activity, so the context given must be a PostAbsenseActivity or the cast throws.
 */
package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

public class PostAbscenceAdapter extends ListDataAdapter {

    Context context;
    /**
     * Stored by reference, so the flags changed by taps are visible to whoever holds this list.
     */
    List<MSStudent> studentsList;

    public PostAbscenceAdapter(Context context, List<MSStudent> studentsList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate only when there is no recycled row; otherwise reuse the holder kept in its tag.
        if (convertView == null) {

            convertView = vi.inflate(R.layout.abscence_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(studentsList.size() != 0) {

            holder.student_name.setText(studentsList.get(position).getStudent_name());

            // Only the value 1 counts as absent; 0 or any other value draws an unchecked box.
            if(studentsList.get(position).getAbsent() == 1) {
                ((PostAbsenseActivity)context).checkBox(holder.student_checkBox, true);
            }
            else {
                ((PostAbsenseActivity)context).checkBox(holder.student_checkBox, false);
            }

            // The listener is replaced on every bind and captures the final position, so a
            // recycled row's box toggles the student it now shows, not the one bound earlier.
            holder.student_checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The flag is read at click time, so successive taps alternate it 0 to 1 to 0,
                    // redrawing the box each time.
                    if(studentsList.get(position).getAbsent() == 1) {
                        ((PostAbsenseActivity)context).checkBox(view, false);
                        studentsList.get(position).setAbsent(0);
                    } else {
                        ((PostAbsenseActivity)context).checkBox(view, true);
                        studentsList.get(position).setAbsent(1);
                    }
                }
            });
        }

        return convertView;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.student_checkBox = (TextView) v.findViewById(R.id.student_checkBox);
        holder.student_name = (TextView) v.findViewById(R.id.student_name);

        return holder;
    }

    public static class ViewHolder {
        public TextView student_checkBox;
        public TextView student_name;
    }
}
