// Stand-in for the MPAndroidChart BarChart (not served by any registry): keeps the data it is
// given and draws each entry as a bar from zero, the data sets side by side in each x slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean startAtZero() {
        return true;
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        BarData data = getData();
        List<DataSet> sets = data.getDataSets();
        float slot = plot.width() / xCount();
        float barWidth = slot * 0.7f / sets.size();
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            List<Entry> entries = sets.get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float left = xPos(e.getXIndex()) - slot * 0.35f + s * barWidth;
                float top = Math.min(yPos(e.getVal()), yPos(0f));
                float bottom = Math.max(yPos(e.getVal()), yPos(0f));
                paint.setColor(sets.get(s).getColor(i));
                canvas.drawRect(left, top, left + barWidth, bottom, paint);
                if (data.isDrawValuesEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(data.getValueTextSize() * density);
                    paint.setTypeface(data.getValueTypeface());
                    paint.setTextAlign(Paint.Align.CENTER);
                    // This stub always puts the value label just above the bar's upper edge, which
                    // for a negative value is the zero line. MPAndroidChart draws a negative bar's
                    // value below the end of the bar.
                    canvas.drawText(data.formatValue(e.getVal()), left + barWidth / 2, top - density * 2, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }
    }
}
