// Stand-in for the MPAndroidChart LineChart (not served by any registry): keeps the data it is
// given and draws each data set as a line through its entries, filled and with circles if asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean startAtZero() {
        return false;
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        LineData data = getData();
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            float px = xPos(entries.get(0).getXIndex()), py = yPos(entries.get(0).getVal());
            line.moveTo(px, py);
            for (int i = 1; i < entries.size(); i++) {
                float x = xPos(entries.get(i).getXIndex()), y = yPos(entries.get(i).getVal());
                if (set.isDrawCubicEnabled()) {
                    float dx = (x - px) * set.getCubicIntensity() * 2;
                    // The control points sit level with each end, so the curve flattens at every
                    // entry; MPAndroidChart aims them along the neighbouring entries.
                    line.cubicTo(px + dx, py, x - dx, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px, plot.bottom);
                fill.lineTo(xPos(entries.get(0).getXIndex()), plot.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            for (Entry e : entries) {
                float x = xPos(e.getXIndex()), y = yPos(e.getVal());
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleSize() * density / 2, paint);
                }
                if (data.isDrawValuesEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(data.getValueTextSize() * density);
                    paint.setTypeface(data.getValueTypeface());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(data.formatValue(e.getVal()), x, y - set.getCircleSize() * density, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }
    }
}
