/*
 * Immutable pair of a step's text and drawable resource, read by GuideStepPagerAdapter when it
 * builds each page.
 */
package com.obralix.weather.radar.widget.widget_guide;

/**
 * One page of the widget guide: its text and picture.
 */
public class GuideStep {
    public final String text;
    public final int drawableRes;

    public GuideStep(String text, int drawableRes) {
        this.text = text;
        this.drawableRes = drawableRes;
    }
}
