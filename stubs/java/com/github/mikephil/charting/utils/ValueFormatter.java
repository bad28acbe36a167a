// Stand-in for the MPAndroidChart ValueFormatter (not served by any registry): turns a chart value
// into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
