/*
 * Grid adapter that shows one image and one label per cell, pairing Imageid[i] with names[i].
 * getView inflates image_to_display only when there is no view to recycle, and binds text and
 * image on every call.
 */
package pellezo.schoolms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pellezo.schoolms.R;

public class imageToDisplay extends BaseAdapter {

    private Context mContext;
    private final int[] Imageid;
    private final String[] names;

    public imageToDisplay(Context c, int[] Imageid, String[] names) {
        mContext = c;
        this.Imageid = Imageid;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from names, so Imageid needs at least as many entries, or getView throws
        // ArrayIndexOutOfBoundsException.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed and every id is 0, so only the position identifies a cell.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            grid = new View(mContext);
            grid = inflater.inflate(R.layout.image_to_display, null);
        } else {
            // A recycled cell still shows its old content until the binding below overwrites it.
            grid = convertView;
        }

        // Bind the item on both fresh and recycled views
        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
        textView.setText(names[position]);

        imageView.setImageResource(Imageid[position]);

        return grid;
    }

}
