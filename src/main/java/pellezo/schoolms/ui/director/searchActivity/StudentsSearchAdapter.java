/*
 * Lists student search results, one row per student showing their initials, full name and class.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. Tapping a row opens the
 * parents chat when fromMsgs is true, and otherwise opens StudentSearchDetailsActivity with the
 * student, the teacher and the role string.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;

import java.util.List;

public class StudentsSearchAdapter extends ListDataAdapter {
    private Context context;
    List<MSStudent> students;
    MSTeacher teacher;
    /**
     * Decides where a tap leads. It is unboxed in onClick, so it must not be null.
     */
    Boolean fromMsgs;
    String teacherOrParent;

    public StudentsSearchAdapter(Context context, List<MSStudent> students, String teacherOrParent, MSTeacher teacher, Boolean fromMsgs) {
        this.context = context;
        this.students = students;
        this.teacherOrParent = teacherOrParent;
        this.teacher = teacher;
        this.fromMsgs = fromMsgs;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public MSStudent getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        View view = convertView;

        // A new row is inflated and given a holder only when no recycled view is passed in, and a
        // recycled row gets its holder back from the tag.
        if (view == null) {
            view = vi.inflate(R.layout.search_adapter, null);
            holder = createViewHolder(view);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (students.size()!=0) {
            // The initials are the first characters of the first and last names in upper case, so
            // a first name starting with "a" and a last name starting with "b" give "AB". Both
            // names must be non-empty.
            String firstLetter = Character.toString(students.get(position).getFirst_name().charAt(0)).toUpperCase() + Character.toString(students.get(position).getLast_name().charAt(0)).toUpperCase();
            holder.name_first_letter.setText(firstLetter);
            holder.name.setText(students.get(position).getFirstPlusLastName());
            holder.classroom.setText(students.get(position).getClass_room());
        }
        // The listener is set again on every call, so a recycled row always opens the student at
        // its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message path passes the search result as it is, with the isAdminParentMsg
                // flag.
                if (fromMsgs) {
                    Intent intent = new Intent(context, TeachersChatActivity.class);
                    intent.putExtra("STUDENT", students.get(position));
                    intent.putExtra("isAdminParentMsg", true); // if admin send a msg to parents (parents and teachers appears on teachers activity)
                    context.startActivity(intent);
                } else {
                    // These extra keys are the ones StudentSearchDetailsActivity reads in
                    // onCreate.
                    Intent intent = new Intent(context, StudentSearchDetailsActivity.class);
                    intent.putExtra("STUDENT", students.get(position));
                    intent.putExtra("TEACHER", teacher);
                    intent.putExtra("teacherOrParent", teacherOrParent);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.name);
        holder.classroom = (TextView) v.findViewById(R.id.classroom);
        holder.name_first_letter = (TextView) v.findViewById(R.id.name_first_letter);
        holder.search_row = (RelativeLayout) v.findViewById(R.id.search_row);
        return holder;
    }

    private static class ViewHolder {
        public RelativeLayout search_row;
        public TextView name, name_first_letter, classroom;
    }
}
