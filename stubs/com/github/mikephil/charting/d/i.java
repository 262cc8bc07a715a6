// Stand-in for MPAndroidChart 3.0 Entry: one (x, y) point with optional attached data.
package com.github.mikephil.charting.d;

public class i {
    public final float x, y;
    public final Object data;

    public i(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }
}
