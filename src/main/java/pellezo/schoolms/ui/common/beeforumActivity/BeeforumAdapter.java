/*
 * Turns a list of forum threads into list rows that show the title, content, date, author pseudo
 * and comment count. The adapter keeps the caller's list object instead of a copy, so add and
 * loadMore change that list and then redraw. Rows are recycled through a ViewHolder stored in each
 * view's tag, so the view lookups and font setup happen only once per inflated row.
 */
package pellezo.schoolms.ui.common.beeforumActivity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.forum.MSThreadWithComments;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class BeeforumAdapter extends ListDataAdapter {

    private Activity context;
    /**
     * This is the same list object passed to the constructor, shared with whoever created the
     * adapter.
     */
    List<MSThreadWithComments> msThreadWithComments;

    public BeeforumAdapter(Activity context, List<MSThreadWithComments> msThreadWithComments) {
        this.context = context;
        this.msThreadWithComments = msThreadWithComments;
    }

    @Override
    public int getCount() {
        return msThreadWithComments.size();
    }

    @Override
    public MSThreadWithComments getItem(int position) {
        return msThreadWithComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids change when a thread is added at the
        // top.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            convertView = vi.inflate(R.layout.beeforum_adapter, null);
            // The holder is created once per inflated row and saved in the tag, so recycled rows
            // skip findViewById and font setup.
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String postTitle = msThreadWithComments.get(position).getThread().getTitle();
        // Title, content and date are only set when they are non-null.
        if (postTitle != null) {
            holder.threadTitle.setText(postTitle);
        }

        String postContent = msThreadWithComments.get(position).getThread().getContent();
        if (postContent != null) {
            holder.threadContent.setText(postContent);
        }

        if (msThreadWithComments.get(position).getThread().getDate() != null) {
            // The pattern gives an unpadded day, an abbreviated month name in the device's default
            // locale, and a four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
            String commentTime = sdf.format(msThreadWithComments.get(position).getThread().getDate());
            holder.threadTime.setText(commentTime);
        }

        holder.user.setText(msThreadWithComments.get(position).getThread().getPseudo());

        // A null total is shown as "0".
        if (msThreadWithComments.get(position).getThread().getTotal_size() != null) {
            holder.commentsCount.setText(msThreadWithComments.get(position).getThread().getTotal_size());
        } else {
            holder.commentsCount.setText("0");
        }


        return convertView;
    }

    /**
     * Inserts at index 0, so a newly created thread appears first; loadMore instead appends to the
     * end for paging.
     */
    public void add(MSThreadWithComments data) {
        msThreadWithComments.add(0, data);
        notifyDataSetChanged();
    }

    public void loadMore(MSThreadWithComments data) {
        msThreadWithComments.add(data);
        notifyDataSetChanged();
    }

    /**
     * Caches the five text views of one row so that getView can refill them without looking them
     * up again.
     */
    private static class ViewHolder {

        public TextView commentsCount;
        public TextView threadTitle;
        public TextView threadContent;
        public TextView threadTime;
        public TextView user;

    }

    /**
     * Each field is looked up and then given its font through ListDataAdapter.setTextStyle. Titles
     * and content use the regular face, time and count the light face, and the author the bold
     * face.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.threadTitle = (TextView) v.findViewById(R.id.postTitle);
        setTextStyle(holder.threadTitle, "fonts/Montserrat-Regular.otf");
        holder.threadContent = (TextView) v.findViewById(R.id.postContent);
        setTextStyle(holder.threadContent, "fonts/Montserrat-Regular.otf");
        holder.threadTime = (TextView) v.findViewById(R.id.postTime);
        setTextStyle(holder.threadTime, "fonts/Montserrat-Light.otf");
        holder.user = (TextView) v.findViewById(R.id.user);
        setTextStyle(holder.user, "fonts/Montserrat-Bold.otf");
        holder.commentsCount = (TextView) v.findViewById(R.id.commentsCount);
        setTextStyle(holder.commentsCount, "fonts/Montserrat-Light.otf");
        return holder;
    }


}
