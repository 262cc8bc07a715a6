// Stand-in for MPAndroidChart 3.0 Entry: one (x, y) point with optional attached data.
package com.github.mikephil.charting.data;

public class Entry {
    public final float x, y;
    public final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }
}
