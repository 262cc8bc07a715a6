// Stand-in for MPAndroidChart 3.0 LineChart: a View that keeps its LineData and draws each data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.b;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.g.b.e;

public class LineChart extends View {
    private final b description = new b(), legend = new b();
    private final h xAxis = new h();
    private final i axisLeft = new i(), axisRight = new i();
    private j data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b getDescription() {
        return description;
    }

    public b getLegend() {
        return legend;
    }

    public h getXAxis() {
        return xAxis;
    }

    public i getAxisLeft() {
        return axisLeft;
    }

    public i getAxisRight() {
        return axisRight;
    }

    public j getData() {
        return data;
    }

    public void setData(j data) {
        this.data = data;
        invalidate();
    }

    /** notifyDataSetChanged */
    public void h() {
        invalidate();
    }

    // This chart has no gestures, grid background, legend or description text, so these settings change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.d() == 0) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (e set : data.getDataSets()) {
            for (com.github.mikephil.charting.d.i entry : set.getValues()) {
                minX = Math.min(minX, entry.x);
                maxX = Math.max(maxX, entry.x);
                minY = Math.min(minY, entry.y);
                maxY = Math.max(maxY, entry.y);
            }
        }
        if (minX > maxX) return;
        // A fixed axis range from the left axis wins over the range of the values.
        if (axisLeft.minimum != null) minY = axisLeft.minimum;
        if (axisLeft.maximum != null) maxY = axisLeft.maximum;
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (e set : data.getDataSets()) {
            set.draw(canvas, area, minX, maxX, minY, maxY, data.drawValues);
        }
    }
}
