/*
 * Pairs the two resource ints behind getters. Both are set only in the constructor, so a built
 * instance does not change.
 */
package com.obralix.weather.radar.widget.models;

/** A live background: a color value and a raw video resource. */
public class LiveBackgroundRes {
    private int colorBackgroundRes;
    private int videoBackgroundRes;

    public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }
}
