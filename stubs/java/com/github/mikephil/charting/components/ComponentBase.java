// Stand-in for the MPAndroidChart ComponentBase (not served by any registry): whether an axis or
// the legend is drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
