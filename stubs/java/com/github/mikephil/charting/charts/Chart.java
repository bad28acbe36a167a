// Stand-in for the MPAndroidChart Chart base view (not served by any registry): keeps the data it
// is given, and draws the description, the legend and, through its subclass, the chart itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

public abstract class Chart<T extends ChartData<? extends DataSet>> extends View {

    private T data;
    private String description = "";
    private final Legend legend = new Legend();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * This stub only stores the data and redraws, so value ranges and legend entries are worked
     * out again on each draw. In MPAndroidChart, setData also works out the value ranges and the
     * legend entries at once.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Draws the chart itself into content. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** The legend lists one label per data set; a pie chart lists its slices instead. */
    protected int legendCount() {
        return data.getDataSets().size();
    }

    protected String legendLabel(int i) {
        return data.getDataSets().get(i).getLabel();
    }

    protected int legendColor(int i) {
        return data.getDataSets().get(i).getColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 8 * density;
        paint.setTextSize(11 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        RectF content = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        if (!description.isEmpty())
            content.bottom -= paint.getTextSize() + pad;
        if (legend.isEnabled() && legendCount() > 0) {
            float row = paint.getTextSize() + pad / 2;
            if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
                float left = content.right - content.width() / 3;
                for (int i = 0; i < legendCount(); i++)
                    drawLegendItem(canvas, i, left, content.top + i * row);
                content.right = left - pad;
            } else {
                float x = content.left;
                content.bottom -= row;
                for (int i = 0; i < legendCount(); i++)
                    x = drawLegendItem(canvas, i, x, content.bottom + pad / 2) + pad;
            }
        }
        if (!description.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        drawChart(canvas, content);
    }

    /** Draws a colour square and a label with its top at y; returns the x where it ends. */
    private float drawLegendItem(Canvas canvas, int i, float x, float y) {
        float size = paint.getTextSize();
        paint.setColor(legendColor(i));
        canvas.drawRect(x, y, x + size, y + size, paint);
        String label = legendLabel(i) == null ? "" : legendLabel(i);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(label, x + size * 1.5f, y + size * 0.9f, paint);
        return x + size * 1.5f + paint.measureText(label);
    }
}
