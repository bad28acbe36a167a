/*
 * Adapts a list of MSComment to rows showing the content, a formatted creation date and an
 * attachment marker. getView reuses recycled rows through a ViewHolder kept in the row's tag. It
 * also attaches a click handler that opens CommentsDetailsActivity with the row's comment as the
 * "comment" extra.
 */
package pellezo.schoolms.ui.director.commentsActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSComment;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentsAdapter extends ListDataAdapter{

    Context context;
    List<MSComment> comments;
    String loginCredential;

    /**
     * The list is held by reference, not copied.
     */
    public CommentsAdapter(Context c, List<MSComment> newsList){
        this.context = c;
        this.comments = newsList;
        this.loginCredential = loginCredential;
    }

    public int getCount() {
        return comments.size();
    }

    public MSComment getItem(int position) {
        return comments.get(position);
    }

    /**
     * Row ids are plain positions, so they stay stable only while the list is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and its views are looked up once. A recycled row reuses the holder
        // stored in its tag, which avoids repeating findViewById on every bind.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.student_comments_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (comments.size() != 0) {
            final MSComment comment = comments.get(position);
            holder.title.setText(comment.getContent());
            setTextStyle(holder.title, "fonts/Montserrat-Bold.otf");

            // The pattern gives the day without a leading zero, an abbreviated month name in the
            // default locale and 24-hour time.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm");
            String date = dateFormatter.format(comment.getCreationDate());
            holder.date.setText(date);
            setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");
            setDrawableBackground(context, holder.date, R.color.transparent, R.color.lightBlue, 5);

            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a photo
            // keep the same layout.
            if (comment.getPhoto() != null){
                holder.attachment.setVisibility(View.VISIBLE);
            }else {
                holder.attachment.setVisibility(View.INVISIBLE);
            }

            // The listener is reset on every bind, so a recycled row opens the comment now at this
            // position and not the one it showed before.
            holder.activitiesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CommentsDetailsActivity.class);
                    // The comment travels as an intent extra, and CommentsDetailsActivity reads it
                    // back with getSerializableExtra.
                    intent.putExtra("comment", comment);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.attachment = (ImageView) v.findViewById(R.id.attachment);
        holder.activitiesRow = (RelativeLayout) v.findViewById(R.id.activitiesRow);
        return holder;
    }

    private static class ViewHolder {
        public TextView title, date;
        public ImageView attachment;
        public RelativeLayout activitiesRow;
    }
}
