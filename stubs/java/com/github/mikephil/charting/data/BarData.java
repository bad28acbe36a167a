// Stand-in for the MPAndroidChart BarData (not served by any registry): the x labels and the bar
// series of a BarChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<DataSet> {

    /**
     * Any DataSet is accepted here; MPAndroidChart's BarData takes a BarDataSet.
     */
    public BarData(List<String> xVals, DataSet dataSet) {
        super(xVals, dataSet);
    }
}
