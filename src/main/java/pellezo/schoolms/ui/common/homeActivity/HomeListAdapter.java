/*
 * Adapts OptionItem entries into grid tiles showing an icon and a title. The cell background is
 * styled and sized, and the touch effect is attached, only when a new cell is inflated; recycled
 * cells reuse the holder stored in their tag. The tile height arrives in pixels from the home
 * activity.
 */
package pellezo.schoolms.ui.common.homeActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends ArrayAdapter<OptionItem> {

    /**
     * Replaced by the constructor's list, the same one given to the ArrayAdapter superclass.
     */
    List<OptionItem> data = new ArrayList<OptionItem>();
    Context context;
    int heightImg;
    int width;
    String teacherOrParent;

    public HomeListAdapter(Context context, List<OptionItem> data, int heightImg, String teacherOrParent) {
        super(context, R.layout.home_student_item, data);
        this.context = context;
        this.data = data;
        this.heightImg = heightImg;
        this.teacherOrParent = teacherOrParent;
        width = width;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;

        final OptionItem item = getItem(position);

        if (convertView == null) {

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.home_student_item, parent, false);
            holder = new ItemViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.linearlayout = (LinearLayout)convertView.findViewById(R.id.layoutCell);

            // The cell background must be a GradientDrawable or this cast throws; stroke, fill and
            // corner radius are set on it directly.
            GradientDrawable layDrawable = (GradientDrawable)holder.linearlayout.getBackground();
            layDrawable.setStroke(3, ContextCompat.getColor(context, R.color.borderGray));
            layDrawable.setColor(ContextCompat.getColor(context, R.color.lightGray));
            layDrawable.setCornerRadius(7);
            // Fixed pixel height so three rows of tiles fill the screen area computed by the
            // activity.
            holder.linearlayout.getLayoutParams().height = heightImg;
            buttonEffect(holder.linearlayout);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.populate(item);


        return convertView;
    }

    /**
     * Starts a fresh opaque-to-faint fade on every touch event it receives; returning false leaves
     * the event unconsumed, so normal click handling still runs.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
                v.startAnimation(buttonClick);
                return false;
            }
        });
    }

    private class ItemViewHolder {
        public TextView title;
        public ImageView img;
        public LinearLayout linearlayout;

        void populate(OptionItem option) {
            // The typeface is loaded from assets on every bind, including for recycled tiles.
            Typeface typeFace = Typeface.createFromAsset(title.getContext().getAssets(), "fonts/Montserrat-Regular.otf");
            title.setTypeface(typeFace);
            title.setText(option.getTitle());
            img.setImageResource(option.getImageResource());
        }

    }

}
