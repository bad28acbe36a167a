/*
 * Renders a list of MSNew messages as rows that show the title, date, body text and a sender icon,
 * and opens a detail screen for the tapped message. getView reuses rows through a ViewHolder kept
 * in each row's tag, and createViewHolder looks up the child views once for each inflated row. The
 * list given to the constructor is kept as the same reference. loadMore appends to it and add
 * inserts at its front, and each calls notifyDataSetChanged so the list view redraws.
 * isAdminParentMsg only changes which icon marks messages not sent by the school.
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
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class TeachersChatAdapter extends ListDataAdapter {
    private Activity context;
    List<MSNew> msNews;
    /**
     * When true, messages whose from_admin is "0" get the parents icon instead of the teacher
     * icon.
     */
    boolean isAdminParentMsg;


    public TeachersChatAdapter(Activity context, List<MSNew> msNews, boolean isAdminParentMsg) {
        this.context = context;
        this.msNews=msNews;
        this.isAdminParentMsg=isAdminParentMsg;
    }

    public int getCount() {
        return msNews.size();
    }

    public MSNew getItem(int position) {
        return msNews.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and its holder cached only when there is no recycled view.
        // Otherwise the holder is read back from the tag, so every field set below must be set on
        // each bind.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.teachers_chat_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(msNews.size() !=0){

            // A message counts as having attachments only if its photo list is non-null and
            // non-empty. In that case a space and a marker character are appended to the title.
            boolean msgContainsPhotos=msNews.get(position).getPhotos()!=null && msNews.get(position).getPhotos().size()>0;
            holder.title.setText(msNews.get(position).getTitle()+((msgContainsPhotos)? " \uD83D\uDCCE":""));
            setTextStyle(holder.title, "fonts/Montserrat-Bold.otf");

            // The pattern gives day, short month name, four-digit year and 24-hour time, in the
            // default locale. A new formatter is built for each bound row.
            String date=new SimpleDateFormat("d MMM yyyy HH:mm").format(msNews.get(position).getDate());
            holder.date.setText(date);
            setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");
            setDrawableBackground(context,holder.date,R.color.transparent,R.color.lightBlue,5);

            holder.message.setText(msNews.get(position).getMessage());
            setTextStyle(holder.message, "fonts/Montserrat-Light.otf");

            // The listener is replaced on every bind, so a recycled row opens the message at its
            // current position. putExtra with an MSNew compiles only because MSNew is Serializable
            // or Parcelable.
            holder.newsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent exam_intent = new Intent(context,newsDetailsActivity.class);
                    exam_intent.putExtra("isMessage", true);
                    exam_intent.putExtra("newsDetails", msNews.get(position));
                    context.startActivity(exam_intent);
                }
            });

            // A sent value of "1" hides the icon and "0" shows the teacher icon. A null or any
            // other value leaves the icon as the recycled row last had it.
            if(msNews.get(position).getSent()!=null){
                if(msNews.get(position).getSent().equals("1")){
                    holder.sender_icon.setVisibility(View.GONE);

                }else if(msNews.get(position).getSent().equals("0")){
                    holder.sender_icon.setImageResource(R.drawable.teacher);
                    holder.sender_icon.setVisibility(View.VISIBLE);
                }
            }

            // This check runs after the sent check, so when both fields are set, from_admin
            // decides the final icon. "1" shows the school icon, and "0" shows the parents or
            // teacher icon depending on isAdminParentMsg.
            if(msNews.get(position).getFrom_admin()!=null){
                if(msNews.get(position).getFrom_admin().equals("1")){
                    holder.sender_icon.setImageResource(R.drawable.school_icon);
                    holder.sender_icon.setVisibility(View.VISIBLE);

                }else if(msNews.get(position).getFrom_admin().equals("0")){
                    if(isAdminParentMsg)
                        holder.sender_icon.setImageResource(R.drawable.parents);
                    else
                        holder.sender_icon.setImageResource(R.drawable.teacher);
                    holder.sender_icon.setVisibility(View.VISIBLE);

                }
            }
        }
        return convertView;
    }

    private ViewHolder createViewHolder(View v){
        ViewHolder holder = new ViewHolder();
        holder.title=(TextView)v.findViewById(R.id.title);
        holder.message=(TextView)v.findViewById(R.id.message);
        holder.date=(TextView)v.findViewById(R.id.date);
        holder.newsRow=(RelativeLayout)v.findViewById(R.id.newsRow);
        holder.sender_icon=(ImageView)v.findViewById(R.id.sender_icon);
        return holder;
    }


    /**
     * Appends to the end of the shared list, so the new item appears as the last row.
     */
    public void loadMore(MSNew msNew) {
        msNews.add(msNew);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0, so the new message appears as the top row.
     */
    public void add(MSNew msNew) {
        msNews.add(0, msNew);
        notifyDataSetChanged();
    }
    private static class ViewHolder {
        public TextView title,message, date;
        public RelativeLayout newsRow;
        public ImageView sender_icon;
    }

}
