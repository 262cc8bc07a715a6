/*
 * Draws a centred row of page dots for the lock screen. Colours come from the setters, and page
 * selection triggers a redraw through a listener that is added alongside the pager's other
 * listeners.
 */
package com.obralix.weather.radar.widget.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of outlined circles, one per pager page; the current page's circle is filled.
 */
public class CirclePageIndicatorLockScreen extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A field initializer runs after super(context, attrs), so getResources() is ready here; the
     * radius is 4 dp, for example 8 px at density 2, and the stroke is a third of it.
     */
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private ViewPager viewPager;

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 3;
        // Centres the row: with width 200, 3 pages and a gap of 24, x starts at (200 - 48) / 2 =
        // 76, giving 76, 100 and 124.
        float x = (getWidth() - gap * (count - 1)) / 2, y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += gap) {
            // The fill is drawn first, so the outline in the stroke colour is drawn over it.
            if (i == viewPager.getCurrentItem()) canvas.drawCircle(x, y, radius, fillPaint);
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }
}
