/*
 * Binds a list of MSNew messages to list rows in one of two modes fixed at construction: teacher
 * messages, or parent messages about a student. Each row shows a title, a formatted date, the
 * message text and an unread icon. Tapping a row opens TeachersChatActivity for that teacher or
 * student through startActivityForResult with code 1, so the hosting activity hears when the chat
 * ends. The list passed in is kept by reference, so loadMore and add change the caller's list as
 * well.
 */
package pellezo.schoolms.ui.director.messagesActivity;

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
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class MsgsAdapter extends ListDataAdapter {
    List<MSNew> msgs;
    private Activity context;
    /**
     * True shows teacher names and opens chats with a TEACHER extra; false shows the msgsText8
     * prefix plus the student name and sends a STUDENT extra.
     */
    boolean isTeacherMsg;

    public MsgsAdapter(Activity context, List<MSNew> msgs, boolean isTeacherMsg) {
        this.context = context;
        this.msgs = msgs;
        this.isTeacherMsg = isTeacherMsg;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public MSNew getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever add inserts at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A new row is inflated and its child views looked up once, then cached in the tag;
        // recycled rows reuse that cached holder.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.direction_msgs_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (msgs.size() != 0) {

            holder.title.setTextSize(18);
            setTextStyle(holder.title, "fonts/Montserrat-Bold.otf");
            boolean msgContainsPhotos = false;
            // A null or empty photo list adds nothing; one or more photos append a space and a
            // symbol to the title.
            if (msgs.get(position).getPhotos() != null && msgs.get(position).getPhotos().size() > 0) {
                msgContainsPhotos = true;
            }
            if (isTeacherMsg)
                holder.title.setText(msgs.get(position).getTeacher_name() + (msgContainsPhotos ? " \uD83D\uDCCE" : ""));
            else
                holder.title.setText(context.getResources().getString(R.string.msgsText8) + msgs.get(position).getStudent_name() + (msgContainsPhotos ? " \uD83D\uDCCE" : ""));
            // The pattern gives the day without a leading zero, the short month name, a four-digit
            // year and 24-hour time, in the device's default locale.
            String date = new SimpleDateFormat("d MMM yyyy HH:mm").format(msgs.get(position).getDate());
            holder.date.setText(date);
            setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");
            setDrawableBackground(context, holder.date, R.color.transparent, R.color.lightBlue, 5);
            holder.message.setText(msgs.get(position).getMessage());
            setTextStyle(holder.message, "fonts/Montserrat-Light.otf");
            // Listeners are set again on every bind because a recycled row may now show a
            // different position.
            if (isTeacherMsg) {
                holder.newsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A bare MSTeacher with only id and name is built for the chat screen, and
                        // the whole message goes along under msg.
                        Intent intent = new Intent(context, TeachersChatActivity.class);
                        MSTeacher teacher = new MSTeacher();
                        teacher.setId_prof(msgs.get(position).getId_teacher());
                        teacher.setTeacher_name(msgs.get(position).getTeacher_name());
                        intent.putExtra("TEACHER", teacher);
                        intent.putExtra("isAdminTeacherMsg", true);
                        intent.putExtra("msg", msgs.get(position));
                        context.startActivityForResult(intent, 1);
                    }
                });
            } else {
                holder.newsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, TeachersChatActivity.class);
                        MSStudent student = new MSStudent();
                        student.setId_student(msgs.get(position).getId_student());
                        student.setStudent_name(msgs.get(position).getStudent_name());
                        intent.putExtra("STUDENT", student);
                        intent.putExtra("isAdminParentMsg", true);
                        intent.putExtra("msg", msgs.get(position));
                        context.startActivityForResult(intent, 1);
                    }
                });
            }

            // Unread messages get an icon, read ones hide it
            if (msgs.get(position).getChecked().equals("0")) {
                holder.sender_icon.setVisibility(View.VISIBLE);
                holder.sender_icon.setImageResource(R.drawable.unread);
                // Raw pixel values: a 40 by 40 icon, vertically centred (-1 acts as true for
                // addRule), with 5-pixel side margins.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, 40);
                params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                params.setMargins(5, 0, 5, 0);

                holder.sender_icon.setLayoutParams(params);
            } else if (msgs.get(position).getChecked().equals("1")) {
                holder.sender_icon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Looks up the five child views once per inflated row so getView avoids repeated searches.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.message = (TextView) v.findViewById(R.id.message);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.newsRow = (RelativeLayout) v.findViewById(R.id.newsRow);
        holder.sender_icon = (ImageView) v.findViewById(R.id.sender_icon);
        return holder;
    }

    /**
     * Appends at the end and redraws; add below inserts at index 0 instead, so that item shows at
     * the top.
     */
    public void loadMore(MSNew msNew) {
        msgs.add(msNew);
        notifyDataSetChanged();
    }

    public void add(MSNew msNew) {
        msgs.add(0, msNew);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder for each message cell in listview
     */
    private static class ViewHolder {
        public TextView title;
        public TextView message;
        public TextView date;
        public ImageView sender_icon;
        public RelativeLayout newsRow;
    }
}
