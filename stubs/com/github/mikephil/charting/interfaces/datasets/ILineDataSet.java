// Stand-in for MPAndroidChart 3.0 ILineDataSet: a line data set's points, and how it draws itself onto the chart.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * The library's interface has no draw method, because a renderer draws the sets there.
 */
public interface ILineDataSet {
    List<Entry> getValues();

    /** Draws the set into area, where the corners stand for (minX, maxY) and (maxX, minY). */
    void draw(Canvas canvas, RectF area, float minX, float maxX, float minY, float maxY, boolean drawValues);
}
