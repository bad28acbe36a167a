/*
 * Chart marker shown over a selected data point. It is built once from a layout holding the
 * TextView tvContent, whose rounded background is painted dark green. On each redraw it rounds the
 * entry's value to an integer and shows the label for levels 1 to 5. The offsets place the marker
 * horizontally centered and directly above the point.
 */
package pellezo.schoolms.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import pellezo.schoolms.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class EvalMarkerView extends MarkerView {

    private TextView tvContent;

    public EvalMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
        // The tvContent background must be a GradientDrawable, or this cast throws.
        GradientDrawable drawable = (GradientDrawable) tvContent.getBackground();
        drawable.setStroke(1, ContextCompat.getColor(context, R.color.darkGreen));
        drawable.setCornerRadius(3);
        drawable.setColor(ContextCompat.getColor(context, R.color.darkGreen));
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        String eval = "";

        // Math.round rounds halves up, so 2.5 shows the level 3 label and 0.4 rounds to 0; a value
        // outside 1 to 5 shows empty text.
        int res = Math.round(e.getVal());
        switch (res){
            case 1:
                // Each label starts with U+200E, the left-to-right mark, which fixes the text
                // direction at its start when the text is shown in a right-to-left layout.
                eval ="\u200E"+getResources().getString(R.string.veryBad);
                break;
            case 2:
                eval ="\u200E"+getResources().getString(R.string.bad);
                break;
            case 3:
                eval ="\u200E"+ getResources().getString(R.string.medium);
                break;
            case 4:
                eval = "\u200E"+getResources().getString(R.string.good);
                break;
            case 5:
                eval ="\u200E"+getResources().getString(R.string.excellent);
                break;
            default:
                break;
        }
        tvContent.setText(eval);
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

}
