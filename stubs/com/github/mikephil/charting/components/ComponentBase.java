// Stand-in for MPAndroidChart 3.0 ComponentBase (also serves as Description and Legend): a chart part that can be switched off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    /**
     * Only stored, because the stub chart never draws a description or legend.
     */
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
