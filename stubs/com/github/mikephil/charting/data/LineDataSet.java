// Stand-in for MPAndroidChart 3.0 LineDataSet: the points of one line and its styling; draws itself as a polyline.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private List<Entry> values;
    public final String label;
    public boolean drawCircles = true, drawFilled;
    public int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK, fillColor = Color.rgb(140, 234, 255);
    public float lineWidth = 1f, valueTextSize = 9f;
    public Drawable fillDrawable;
    public MarkerView marker;

    public LineDataSet(List<Entry> values, String label) {
        this.values = new ArrayList<>(values);
        this.label = label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setValues(List<Entry> values) {
        this.values = new ArrayList<>(values);
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        // There is no clamping here, while the library limits the width to 0.2 to 10 dp.
        lineWidth = width;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** Keeps the marker for a highlighted point; this chart has no touch highlighting, so it is not drawn. */
    public void a(MarkerView marker) {
        this.marker = marker;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public void draw(Canvas canvas, RectF area, float minX, float maxX, float minY, float maxY, boolean drawValues) {
        if (values.isEmpty()) return;
        float sx = maxX > minX ? area.width() / (maxX - minX) : 0, sy = maxY > minY ? area.height() / (maxY - minY) : 0;
        Path line = new Path();
        float[] pts = new float[values.size() * 2];
        for (int n = 0; n < values.size(); n++) {
            pts[2 * n] = sx == 0 ? area.centerX() : area.left + (values.get(n).x - minX) * sx;
            pts[2 * n + 1] = sy == 0 ? area.centerY() : area.bottom - (values.get(n).y - minY) * sy;
            if (n == 0) line.moveTo(pts[0], pts[1]);
            else line.lineTo(pts[2 * n], pts[2 * n + 1]);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(pts[pts.length - 2], area.bottom);
            fill.lineTo(pts[0], area.bottom);
            fill.close();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setColor(fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth * DP);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(valueTextSize * DP);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int n = 0; n < values.size(); n++) {
            if (drawCircles) {
                paint.setColor(color);
                canvas.drawCircle(pts[2 * n], pts[2 * n + 1], 4 * DP, paint);
            }
            if (drawValues) {
                paint.setColor(valueTextColor);
                // Values print through String.valueOf, so 12f shows as "12.0", while the library
                // formats them with its value formatter.
                canvas.drawText(String.valueOf(values.get(n).y), pts[2 * n], pts[2 * n + 1] - 6 * DP, paint);
            }
        }
    }
}
