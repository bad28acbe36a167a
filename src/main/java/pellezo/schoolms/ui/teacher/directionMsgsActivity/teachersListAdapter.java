/*
 * Lists teachers, each with a two-letter initials badge and full name, and opens
 * TeachersChatActivity for the tapped teacher. getView inflates a fresh row on every call, sets a
 * font on all its texts, builds the name and initials, and attaches a click listener. That
 * listener sends the teacher and the isAdminTeacherMsg flag from the constructor as intent extras.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class teachersListAdapter extends ListDataAdapter {
    /**
     * This initial empty list is always replaced by the list passed to the constructor.
     */
    List<MSTeacher> teachersList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    boolean isAdminTeacherMsg;

    public teachersListAdapter(Context ctx, List<MSTeacher> teachersList, boolean isAdminTeacherMsg) {
        this.teachersList = teachersList;
        context = ctx;
        this.isAdminTeacherMsg=isAdminTeacherMsg;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MSTeacher getItem(int position) {
        return teachersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return teachersList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row. The holder is stored in the
        // tag but never read back here.
        View vi = LayoutInflater.from(context).inflate(R.layout.student_contact_item, null);
        ViewHolder holder = new ViewHolder();
        setAllTextsStyle((ViewGroup) vi, "fonts/Montserrat-Light.otf");

        final String name = teachersList.get(position).getFirst_name() + " " + teachersList.get(position).getLast_name();

        holder.teacher_first_letter = (TextView) vi.findViewById(R.id.student_first_letter);
        // The initials are the first character of the combined name plus the first character of
        // the last name, both uppercased. For example, "ana" and "lopez" give "AL". The last name
        // must be non-null and non-empty, or charAt(0) throws.
        holder.teacher_first_letter.setText(Character.toString(name.charAt(0)).toUpperCase() + Character.toString(teachersList.get(position).getLast_name().charAt(0)).toUpperCase());

        holder.teacherName = (TextView) vi.findViewById(R.id.studentName);
        holder.teacherName.setText(name);

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent_exam = new Intent(context, TeachersChatActivity.class);
                // The whole MSTeacher goes under the "TEACHER" extra, so it must be Serializable
                // or Parcelable.
                intent_exam.putExtra("TEACHER",  teachersList.get(position));
                intent_exam.putExtra("isAdminTeacherMsg",  isAdminTeacherMsg);
                context.startActivity(intent_exam);
            }
        });

        vi.setTag(holder);
        return vi;
    }


    public static class ViewHolder {
        public TextView teacherName, teacher_first_letter;
    }

}
