// Stand-in for MPAndroidChart 3.0 AxisBase: optional fixed minimum/maximum and drawing flags.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public Float minimum, maximum;
    /**
     * These flags are only stored, because this stub's chart draws no axes, grid lines or labels.
     */
    public boolean drawGridLines = true, drawAxisLine = true;
    public int textColor;

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
