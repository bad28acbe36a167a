/*
 * Supplies a list of news photos to an AdapterView, one row per image, each loaded from the static
 * server with Picasso. Tapping a photo opens FullScreenImagesActivity on the whole news item at
 * that photo's index. The click handler reads the index back from the position stored as the
 * ImageView's tag.
 */
package pellezo.schoolms.ui.common.administrationActivity;

import pellezo.schoolms.services.MSConfig;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pellezo.schoolms.R;
import pellezo.schoolms.model.store.MSStoreImg;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.ui.common.activitiesActivity.FullScreenImagesActivity;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsPhotosAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Image list read by getCount and getView; its size sets the number of rows.
     */
    List<MSStoreImg> images;
    /**
     * News item these photos belong to, sent whole to the full-screen viewer.
     */
    MSNew newItem;

    private static class ViewHolder
    {
        public RelativeLayout activitiesRow;
        public ImageView image;
    }

    public NewsPhotosAdapter(Context context, List<MSStoreImg> images, MSNew newItem)
    {
        this.context = context;
        this.images = images;
        this.newItem = newItem;
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused, so each row gets
        // its own holder and its own listener.
        View rowView = inflater.inflate(R.layout.activities_photo_item, null);
        ViewHolder viewHolder = createViewHolder(rowView);
        rowView.setTag(viewHolder);
        // The position is stored on the ImageView so the click handler can recover the index; for
        // example, tapping the third photo sends imageIndex 2.
        viewHolder.image.setTag(position);

        // load the image from the server (if not already) to the ImageView
        Picasso.with(context)
                .load(MSConfig.STATIC_BASE_URL + images.get(position).getSrc())
                .placeholder(R.drawable.placeholderimage)
                .error(R.drawable.no_store_image)
                .into(viewHolder.image);

        viewHolder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, FullScreenImagesActivity.class);
                intent.putExtra("articleItem", newItem);
                intent.putExtra("newsDetails", true);
                intent.putExtra("imageIndex", ((Integer) v.getTag()).intValue());
                context.startActivity(intent);
            }
        });
        return rowView;
    }

    private ViewHolder createViewHolder(View v)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (ImageView) v.findViewById(R.id.image);
        return viewHolder;
    }

}
