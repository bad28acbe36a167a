// Stand-in for the MPAndroidChart Legend (not served by any registry): whether the colour key is
// drawn and where.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * MPAndroidChart's LegendPosition has further values, centred and inside placements among
     * them; only these two exist here.
     */
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }
}
