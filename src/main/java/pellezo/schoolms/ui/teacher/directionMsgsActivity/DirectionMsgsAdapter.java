/*
 * Renders a list of MSNew messages in one of two modes fixed at construction. In admin mode a row
 * shows the message title with a sender icon and opens newsDetailsActivity. Otherwise a row shows
 * the teacher's name, hides the icon and opens TeachersChatActivity with an MSTeacher built from
 * the message. Rows are recycled through a ViewHolder kept as the view tag. loadMore and add
 * change the shared list and then refresh the list.
 */
package pellezo.schoolms.ui.teacher.directionMsgsActivity;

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
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class DirectionMsgsAdapter extends ListDataAdapter {

    /**
     * This Activity supplies the inflater, the drawable context and the starts of the detail and
     * chat screens.
     */
    private Activity context;
    /**
     * The caller's list is stored, not copied, so loadMore and add change the caller's list too.
     */
    List<MSNew> msNews;
    /**
     * Fixed for the adapter's lifetime, so recycled rows never mix the text size and icon changes
     * of the two modes.
     */
    Boolean adminMsg;
    /**
     * Compared with "teacher" and "parent" to pick the icon for admin-mode messages not sent by
     * the school.
     */
    String teacherOrParent;

    private static class ViewHolder {
        public TextView date;
        public TextView message;
        public TextView title;
        public RelativeLayout newsRow;
        public ImageView sender_icon;
    }

    public DirectionMsgsAdapter(Activity context, List<MSNew> msNews, String teacherOrParent, Boolean adminMsg) {
        this.context = context;
        this.msNews = msNews;
        this.teacherOrParent = teacherOrParent;
        this.adminMsg = adminMsg;
    }

    @Override
    public int getCount() {
        return msNews.size();
    }

    @Override
    public MSNew getItem(int i) {
        return msNews.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // On first use the child views are looked up once and kept in a holder. A recycled row
        // reads the holder from its tag and skips findViewById.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.direction_msgs_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With an empty list the row is returned as inflated or recycled, with nothing bound.
        if (msNews.size() != 0) {

            Boolean msgContainsPhotos;
            // A message counts as having photos only when its photo list exists and is non-empty;
            // such a message gets a paperclip after its title.
            if(msNews.get(position).getPhotos() != null && msNews.get(position).getPhotos().size() > 0 ) {
                msgContainsPhotos = true;
            } else {
                msgContainsPhotos =false;
            }

            if (adminMsg) {
                holder.title.setText(msNews.get(position).getTitle() + (msgContainsPhotos ? " 📎" : ""));
            } else {
                // setTextSize with a plain float uses scaled pixels, so the teacher name is drawn
                // at 18sp.
                holder.title.setTextSize(18);
                holder.title.setText(msNews.get(position).getTeacher_name() + (msgContainsPhotos ? " 📎" : ""));
                holder.sender_icon.setVisibility(View.GONE);

            }
            setTextStyle(holder.title, "fonts/Montserrat-Bold.otf");
            // The day has no leading zero, the time uses a 24-hour clock, and month names follow
            // the device's default locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm");
            String date = sdf.format(msNews.get(position).getDate());
            holder.date.setText(date);
            setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");
            setDrawableBackground(context, holder.date, R.color.transparent, R.color.lightBlue, 5);
            holder.message.setText(msNews.get(position).getMessage());
            setTextStyle(holder.message, "fonts/Montserrat-Light.otf");

            if (adminMsg) {
                holder.newsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, newsDetailsActivity.class);
                        intent.putExtra("isMessage", true);
                        intent.putExtra("newsDetails", msNews.get(position));
                        context.startActivity(intent);
                    }
                });
            }else {
                holder.newsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chat screen gets only the teacher id and name from the message,
                        // wrapped in a new MSTeacher.
                        Intent intent = new Intent(context, TeachersChatActivity.class);
                        MSTeacher teacher = new MSTeacher();
                        teacher.setId_prof(msNews.get(position).getId_teacher());
                        teacher.setTeacher_name(msNews.get(position).getTeacher_name());
                        intent.putExtra("TEACHER", teacher);
                        context.startActivity(intent);
                    }
                });
            }
            if (adminMsg){
                // A from_admin value equal to the string "1" gets the school icon. Otherwise the
                // icon follows teacherOrParent.
                if(msNews.get(position).getFrom_admin().equals("1")){
                    holder.sender_icon.setImageResource(R.drawable.school_icon);
                }else if(teacherOrParent.equals("teacher")){
                    holder.sender_icon.setImageResource(R.drawable.teacher);
                }else if(teacherOrParent.equals("parent")){
                    holder.sender_icon.setImageResource(R.drawable.parents);
                }
            }
        }

        return convertView;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.message = (TextView) v.findViewById(R.id.message);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.newsRow = (RelativeLayout) v.findViewById(R.id.newsRow);
        holder.sender_icon = (ImageView) v.findViewById(R.id.sender_icon);
        return holder;
    }

    public void loadMore(MSNew msNew) {
        // loadMore appends at the end, so a list of 3 gets the new message at index 3. add below
        // inserts at index 0, so the message becomes the first row. Both redraw through
        // notifyDataSetChanged.
        msNews.add(msNew);
        notifyDataSetChanged();
    }

    public void add(MSNew msNew) {
        msNews.add(0, msNew);
        notifyDataSetChanged();
    }
}
