// Stand-in for MPAndroidChart 3.0 ComponentBase (also serves as Description and Legend): a chart part that can be switched off.
package com.github.mikephil.charting.c;

public class b {
    protected boolean enabled = true;

    /** setEnabled */
    public void c(boolean enabled) {
        this.enabled = enabled;
    }
}
