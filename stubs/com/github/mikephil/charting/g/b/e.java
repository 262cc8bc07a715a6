// Stand-in for MPAndroidChart 3.0 ILineDataSet: a line data set's points, and how it draws itself onto the chart.
package com.github.mikephil.charting.g.b;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.d.i;

import java.util.List;

public interface e {
    List<i> getValues();

    /** Draws the set into area, where the corners stand for (minX, maxY) and (maxX, minY). */
    void draw(Canvas canvas, RectF area, float minX, float maxX, float minY, float maxY, boolean drawValues);
}
