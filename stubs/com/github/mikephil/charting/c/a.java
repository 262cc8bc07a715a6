// Stand-in for MPAndroidChart 3.0 AxisBase: optional fixed minimum/maximum and drawing flags.
package com.github.mikephil.charting.c;

public class a extends b {
    public Float minimum, maximum;
    public boolean drawGridLines = true, drawAxisLine = true;
    public int textColor;

    /** setAxisMinimum */
    public void a(float min) {
        minimum = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
        maximum = max;
    }

    /** setDrawGridLines */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    /** setDrawAxisLine */
    public void b(boolean draw) {
        drawAxisLine = draw;
    }

    /** setTextColor */
    public void b(int color) {
        textColor = color;
    }
}
