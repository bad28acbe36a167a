// Stand-in for the MPAndroidChart PieChart (not served by any registry): keeps the data it is
// given and draws one wedge per entry, its value (or its share in percent) written on it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private float rotationAngle = 270f;
    /** Hole and see-through ring, in percent of the radius. */
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; invalidate(); }
    public void setRotationAngle(float angle) { rotationAngle = angle; invalidate(); }
    public void setHoleRadius(float percent) { holeRadius = percent; invalidate(); }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; invalidate(); }

    private PieDataSet set() {
        return getData().getDataSets().get(0);
    }

    @Override
    protected int legendCount() {
        return Math.min(getData().getXVals().size(), set().getEntries().size());
    }

    @Override
    protected String legendLabel(int i) {
        return getData().getXVals().get(i);
    }

    @Override
    protected int legendColor(int i) {
        return set().getColor(i);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieData data = getData();
        List<Entry> entries = set().getEntries();
        float total = 0;
        for (Entry e : entries) total += e.getVal();
        float radius = Math.min(content.width(), content.height()) / 2;
        if (total <= 0 || radius <= 0) return;
        float cx = content.centerX(), cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            paint.setColor(set().getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        if (transparentCircleRadius > holeRadius) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        }
        if (holeRadius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        // Only the values are written on the wedges here; MPAndroidChart's PieChart also writes
        // each slice's x label there unless that is turned off.
        if (!data.isDrawValuesEnabled()) return;
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTypeface(data.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = radius * (1 + holeRadius / 100f) / 2;
        start = rotationAngle;
        for (Entry e : entries) {
            float sweep = e.getVal() / total * 360f;
            double mid = Math.toRadians(start + sweep / 2);
            float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
            canvas.drawText(data.formatValue(value), cx + (float) Math.cos(mid) * textRadius,
                    cy + (float) Math.sin(mid) * textRadius, paint);
            start += sweep;
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
