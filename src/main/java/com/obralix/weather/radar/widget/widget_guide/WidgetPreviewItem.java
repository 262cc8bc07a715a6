/*
 * Immutable data for one preview row; AppWidgetPreviewAdapter shows its drawable and label.
 */
package com.obralix.weather.radar.widget.widget_guide;

/**
 * One widget preview in the guide grid.
 */
public class WidgetPreviewItem {
    public final int drawableRes;
    public final String label;
    public final boolean previewState;

    public WidgetPreviewItem(int drawableRes, String label, boolean previewState) {
        this.drawableRes = drawableRes;
        this.label = label;
        this.previewState = previewState;
    }
}
