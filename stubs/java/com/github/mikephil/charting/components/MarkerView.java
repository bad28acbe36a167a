// Stand-in for the MPAndroidChart MarkerView (not served by any registry): a view inflated from a
// layout that a chart shows over the entry the user touched, after refreshContent.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before the marker is shown for entry e of data set dataSetIndex. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    /** Horizontal shift of the marker from the touched point, in pixels. */
    public abstract int getXOffset();

    /** Vertical shift of the marker from the touched point, in pixels. */
    public abstract int getYOffset();
}
