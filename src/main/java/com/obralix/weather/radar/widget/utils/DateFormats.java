/*
 * Each entry is a SimpleDateFormat pattern; the array is a public, non-final field that all
 * readers share.
 */
package com.obralix.weather.radar.widget.utils;

/**
 * Date patterns offered in the unit settings after the system format; the chosen one is stored
 * under DATE_FORMAT.
 */
public class DateFormats {
    public static String[] formats = {
            "dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "dd.MM.yyyy", "d MMM yyyy", "EEE, MMM d, yyyy"
    };
}
