/*
 * Lists a class's students, each with initials, full name and an optional date, and opens the
 * teacher chat for the tapped student. getView builds each row from studentsList by position. The
 * click handler hands that student and the teacher to TeacherChatActivity under the "STUDENT" and
 * "TEACHER" extras it reads.
 */
package pellezo.schoolms.ui.teacher.contactActivity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.teacher.chatActivity.TeacherChatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class parentsListAdapter extends ListDataAdapter {
    /**
     * The constructor replaces this empty list with the caller's list without copying it, so the
     * caller's later changes show on the next redraw.
     */
    ArrayList<MSStudentWithParents> studentsList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    MSTeacher teacher;

    public parentsListAdapter(Context context, ArrayList<MSStudentWithParents> studentsList, MSTeacher teacher) {
        this.studentsList = studentsList;
        this.context = context;
        this.teacher = teacher;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public MSStudentWithParents getItem(int position) {
        return studentsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // A row's id is simply its position.
        return i;
    }

    @Override
    public int getCount() {
        return studentsList.size();
    }

    public static class ViewHolder {
        public TextView studentName;
        public TextView student_first_letter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is not reused, so the holder stored
        // as tag is never read back here.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.student_contact_item, null);

        final ViewHolder holder = new ViewHolder();
        setAllTextsStyle((ViewGroup) v, "fonts/Montserrat-Light.otf");
        String name = studentsList.get(position).getFirst_name() + " " + studentsList.get(position).getLast_name();
        holder.student_first_letter = (TextView) v.findViewById(R.id.student_first_letter);
        // The initials are the first character of the first name and of the last name,
        // upper-cased: first name "anna" and last name "lee" give "AL".
        holder.student_first_letter.setText(Character.toString(name.charAt(0)).toUpperCase() + Character.toString(studentsList.get(position).getLast_name().charAt(0)).toUpperCase());
        holder.studentName = (TextView) v.findViewById(R.id.studentName);
        if (studentsList.get(position).getDate() != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy  HH:mm:ss");
            SpannableString date = new SpannableString(sdf.format(studentsList.get(position).getDate()));
            // The date is shrunk to 75 percent of the text size and shown two lines below the
            // name. Month names follow the device's default locale.
            date.setSpan(new RelativeSizeSpan((float) 0.75), 0, date.length(), 0);
            holder.studentName.append(name);
            holder.studentName.append("\n\n");
            holder.studentName.append(date);
        } else {
            holder.studentName.setText(name);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeacherChatActivity.class);
                // With no "notifParams" and no "fromNotifCenter" extra, TeacherChatActivity takes
                // its STUDENT branch and titles the chat with this student's name.
                intent.putExtra("STUDENT", studentsList.get(position));
                intent.putExtra("TEACHER", teacher);
                context.startActivity(intent);
            }
        });

        v.setTag(holder);
        return v;
    }
}
