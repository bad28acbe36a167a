/*
 * Binds a list of MSNew items to rows showing title, date, message and, when the item has photos,
 * an attachment icon. Recycled rows are reused through a ViewHolder kept in the view tag. A row
 * tap opens newsDetailsActivity through the hosting Activity with request code 2, which
 * AdministrationActivity.onActivityResult answers by restarting itself. loadMore appends one item
 * and refreshes the list.
 */
package pellezo.schoolms.ui.common.administrationActivity;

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

import java.text.SimpleDateFormat;
import java.util.List;

public class newsAdapter extends ListDataAdapter
{
    /**
     * Held as an Activity, not a plain Context, because the row tap needs startActivityForResult.
     */
    private Activity context;
    /**
     * Backing list for the count, the items and the rows. loadMore adds to it directly, so it must
     * be mutable.
     */
    List<MSNew> msNews;
    String teacherOrParent;

    public newsAdapter(Activity context, List<MSNew> msNews, String teacherOrParent)
    {
        this.context = context;
        this.msNews = msNews;
        this.teacherOrParent = teacherOrParent;
    }

    private static class ViewHolder
    {
        public RelativeLayout newsRow;
        public TextView title;
        public TextView date;
        public ImageView attachment;
        public TextView message;
    }

    @Override
    public int getCount()
    {
        return msNews.size();
    }

    @Override
    public MSNew getItem(int position)
    {
        return msNews.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Only a new row pays for inflating and the findViewById lookups; a recycled row gets its
        // holder back from the tag set here.
        if (convertView == null)
        {
            convertView = vi.inflate(R.layout.news_fragment_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field and the click listener are set again on each bind, so a recycled row never
        // keeps data from its previous item.
        if (msNews.size() != 0)
        {
            holder.title.setText(msNews.get(position).getTitle());
            setTextStyle(holder.title, "fonts/Montserrat-Bold.otf");

            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm");
            String date = sdf.format(msNews.get(position).getDate());
            holder.date.setText(date);
            setTextStyle(holder.date, "fonts/Montserrat-Regular.otf");
            setDrawableBackground(context, holder.date, R.color.transparent, R.color.lightBlue, 5);

            holder.message.setText(msNews.get(position).getMessage());
            setTextStyle(holder.message, "fonts/Montserrat-Light.otf");

            // The icon shows only for a non-null, non-empty photo list. INVISIBLE, rather than
            // GONE, keeps the row layout the same either way.
            if (msNews.get(position).getPhotos() != null && msNews.get(position).getPhotos().size() != 0)
                holder.attachment.setVisibility(View.VISIBLE);
            else
                holder.attachment.setVisibility(View.INVISIBLE);

            // onClick on a news
            holder.newsRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, newsDetailsActivity.class);
                    intent.putExtra("teacherOrParent", teacherOrParent);
                    // position is final so the listener sends the item at this row's position; the
                    // listener is replaced on each bind.
                    intent.putExtra("newsDetails", msNews.get(position));
                    context.startActivityForResult(intent, 2);
                }
            });

        }

        return convertView;
    }

    private ViewHolder createViewHolder(View v)
    {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.message = (TextView) v.findViewById(R.id.message);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.newsRow = (RelativeLayout) v.findViewById(R.id.newsRow);
        holder.attachment = (ImageView) v.findViewById(R.id.attachment);
        return holder;
    }

    /**
     * Adds one item at the end and tells the view to redraw; as with any adapter change, callers
     * must run this on the UI thread.
     */
    public void loadMore(MSNew msNew)
    {
        msNews.add(msNew);
        notifyDataSetChanged();
    }
}
