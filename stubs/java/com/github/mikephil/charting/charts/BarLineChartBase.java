// Stand-in for the MPAndroidChart bar and line chart base (not served by any registry): the axes,
// their labels and grid, and the marker shown over the entry the user touched.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean scaleYEnabled = true;
    private float dragOffsetX;
    private MarkerView markerView;
    /** The x index the user touched last, or -1. */
    private int highlighted = -1;
    /** The plot area and value range of the last drawing, used to place points and touches. */
    protected final RectF plot = new RectF();
    protected float yMin, yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }
    /**
     * This stub stores the flag but never reads it, and it has no zooming at all. In
     * MPAndroidChart the flag turns pinch scaling along the y axis on or off.
     */
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    /**
     * In this stub the offset narrows the plot on both sides even when nothing is zoomed.
     * MPAndroidChart uses it only as extra room to drag a zoomed chart past its bounds on the x
     * axis.
     */
    public void setDragOffsetX(float offset) { dragOffsetX = offset; invalidate(); }
    public void setMarkerView(MarkerView v) { markerView = v; }

    /** Whether the lowest value axis starts at zero (bars) or at the lowest value (lines). */
    protected abstract boolean startAtZero();

    /** Draws the data sets inside plot, using xPos and yPos. */
    protected abstract void drawSeries(Canvas canvas);

    protected int xCount() {
        return Math.max(1, getData().getXVals().size());
    }

    /** x of slot i: the slot centre for bars, evenly spread from edge to edge for lines. */
    protected float xPos(int i) {
        int n = xCount();
        if (startAtZero() || n == 1)
            return plot.left + (i + 0.5f) * plot.width() / n;
        return plot.left + i * plot.width() / (n - 1);
    }

    protected float yPos(float val) {
        return plot.bottom - (val - yMin) / (yMax - yMin) * plot.height();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        T data = getData();
        yMin = data.getYMin();
        yMax = data.getYMax();
        if (startAtZero()) {
            yMin = Math.min(0f, yMin);
            yMax = Math.max(0f, yMax);
        }
        if (yMax - yMin < 1e-6f) {
            yMax += 1f;
            if (!startAtZero()) yMin -= 1f;
        }
        YAxis valueAxis = axisRight.isEnabled() ? axisRight : axisLeft;
        yMax += (yMax - yMin) * valueAxis.getSpaceTop() / 100f;

        float text = paint.getTextSize();
        float labelWidth = paint.measureText("00000");
        plot.set(content);
        plot.left += dragOffsetX + (axisLeft.isEnabled() ? labelWidth : 0);
        plot.right -= dragOffsetX + (axisRight.isEnabled() ? labelWidth : 0);
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) plot.bottom -= text * 1.5f;
            else plot.top += text * 1.5f;
        }
        plot.top += text / 2;
        if (plot.width() <= 0 || plot.height() <= 0) return;

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        // value labels and horizontal grid lines
        int count = valueAxis.getLabelCount();
        paint.setStrokeWidth(1);
        for (int i = 0; i < count; i++) {
            // This stub spreads the grid values evenly from yMin to yMax, so the labels can be
            // uneven numbers. MPAndroidChart rounds the interval to a neat step, so its labels and
            // their count can differ.
            float val = yMin + i * (yMax - yMin) / (count - 1);
            float y = yPos(val);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.formatValue(val), plot.left - text / 3, y + text / 3, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.formatValue(val), plot.right + text / 3, y + text / 3, paint);
            }
        }
        // x labels, every step-th one so that they do not overlap
        List<String> xVals = data.getXVals();
        if (xAxis.isEnabled() && !xVals.isEmpty()) {
            float widest = 0;
            for (String s : xVals) widest = Math.max(widest, paint.measureText(s));
            int step = Math.max(1, (int) Math.ceil((widest + text) * xVals.size() / plot.width()));
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? plot.bottom + text * 1.2f : plot.top - text / 2;
            for (int i = 0; i < xVals.size(); i += step) {
                float x = xPos(i);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, plot.top, x, plot.bottom, paint);
                }
                paint.setColor(Color.DKGRAY);
                float half = paint.measureText(xVals.get(i)) / 2;
                if (xAxis.isAvoidFirstLastClippingEnabled())
                    x = Math.max(content.left + half, Math.min(content.right - half, x));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xVals.get(i), x, y, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        drawSeries(canvas);
        drawMarker(canvas);
    }

    private void drawMarker(Canvas canvas) {
        if (markerView == null || highlighted < 0) return;
        List<? extends DataSet> sets = getData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getEntries()) {
                if (e.getXIndex() != highlighted) continue;
                markerView.refreshContent(e, s);
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                markerView.measure(spec, spec);
                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                canvas.save();
                canvas.translate(xPos(highlighted) + markerView.getXOffset(), yPos(e.getVal()) + markerView.getYOffset());
                markerView.draw(canvas);
                canvas.restore();
                return;
            }
        }
    }

    /** A tap highlights the nearest x index and shows the marker there; a second tap hides it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getData() == null || plot.width() <= 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < xCount(); i++)
                if (Math.abs(xPos(i) - event.getX()) < Math.abs(xPos(nearest) - event.getX())) nearest = i;
            highlighted = nearest == highlighted ? -1 : nearest;
            invalidate();
            performClick();
        }
        return true;
    }
}
