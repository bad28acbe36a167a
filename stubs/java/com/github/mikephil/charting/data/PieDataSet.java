// Stand-in for the MPAndroidChart PieDataSet (not served by any registry): the slice values and
// their colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
