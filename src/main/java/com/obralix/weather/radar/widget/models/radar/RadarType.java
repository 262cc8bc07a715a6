/*
 * Immutable value: all four fields are final and set only in the constructor, so one instance can
 * be reused freely.
 */
package com.obralix.weather.radar.widget.models.radar;

/** One layer choice of the radar screen: its label, id and inactive/active icons. */
public class RadarType {
    private final String title;
    private final String id;
    private final int iconRes;
    private final int activeIconRes;

    /**
     * No argument is checked; a null title or id is kept as given.
     */
    public RadarType(String title, String id, int iconRes, int activeIconRes) {
        this.title = title;
        this.id = id;
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getActiveIconRes() {
        return activeIconRes;
    }
}
