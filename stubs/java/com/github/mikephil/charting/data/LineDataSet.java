// Stand-in for the MPAndroidChart LineDataSet (not served by any registry): one line series and
// its styling, which LineChart reads when it draws.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {

    private boolean drawCubic;
    private float cubicIntensity = 0.2f;
    private boolean drawFilled;
    private boolean drawCircles = true;
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int circleColor = 0xFF4080C0;
    private int highLightColor = 0xFFFF0000;
    private int fillColor = 0xFF4080C0;
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCubic(boolean enabled) { drawCubic = enabled; }
    public boolean isDrawCubicEnabled() { return drawCubic; }
    /**
     * Any intensity is stored unchanged here, whereas the library clamps it to between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    public float getCubicIntensity() { return cubicIntensity; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    /**
     * The width is kept as given here, while the library limits it to between 0.2 and 10.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void setCircleSize(float size) { circleSize = size; }
    public float getCircleSize() { return circleSize; }
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public int getHighLightColor() { return highLightColor; }
    public void setFillColor(int color) { fillColor = color; }
    public int getFillColor() { return fillColor; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public int getFillAlpha() { return fillAlpha; }
}
