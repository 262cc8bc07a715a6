/*
 * Draws page dots for a ViewPager and relays the pager's page events. setViewPager takes the
 * pager's single page-change listener slot and watches the adapter, so a page selection or a
 * change in page count triggers a redraw. onDraw reads the count and the current item live from
 * the pager on every pass. Page events reach any listener set through setOnPageChangeListener
 * after the redraw is queued.
 */
package com.obralix.weather.radar.widget.weather.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per pager page, centred in the view: the current page filled, the others outlined.
 * It listens to the pager and passes every event on to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 10f;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Redraws when the adapter reports a change, so the number of dots follows the page count.
     */
    private final DataSetObserver pageCountObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Replaces any earlier listener, so calling this again does not register twice.
        viewPager.setOnPageChangeListener(this);
        // The pager must already have its adapter, because the observer is registered on it here.
        viewPager.getAdapter().registerDataSetObserver(pageCountObserver);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // Dot centres are three radii apart, which leaves one radius of gap between neighbours,
        // and x starts where the row is centred: with radius 10, width 300 and 4 pages, x = (300 -
        // 90) / 2 = 105, giving 105, 135, 165 and 195 around 150.
        float spacing = radius * 3;
        float x = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += spacing) {
            canvas.drawCircle(x, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Invalidates first, so the filled dot moves even when no listener is set.
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
