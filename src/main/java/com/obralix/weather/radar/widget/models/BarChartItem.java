/*
 * Plain holder for one bar: the constructor sets the spread and day bounds, while progressMax, min
 * and max stay 0 until a caller assigns them.
 */
package com.obralix.weather.radar.widget.models;

/** One day of the daily bar chart. */
public class BarChartItem {
    /** The day's high-to-low spread. */
    public int value;
    public int dayMin;
    public int dayMax;
    /** The scale shared by all bars, set after construction. */
    public int progressMax;
    public int min;
    public int max;

    public BarChartItem(int value, int dayMin, int dayMax) {
        this.value = value;
        this.dayMin = dayMin;
        this.dayMax = dayMax;
    }
}
