// Stand-in for the MPAndroidChart DataSet (not served by any registry): the entries of one series,
// its label and its colours, which the charts read when they draw.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet {

    private final List<Entry> entries;
    private final String label;
    private int[] colors = {Color.rgb(64, 128, 192)};

    public DataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
    }

    /** The colour for the i-th entry; the colours are reused in turn. */
    public int getColor(int i) {
        return colors[i % colors.length];
    }
}
