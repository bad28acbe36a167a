// Stand-in for the MPAndroidChart YAxis (not served by any registry): how many value labels an
// axis shows, how they are written, and the room left above the highest value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends ComponentBase {

    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private float spaceTop = 10f;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String formatValue(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    public void setLabelCount(int count) {
        // This stub has only a lower bound of 2; MPAndroidChart also caps the count at 25.
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** percent: room above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
