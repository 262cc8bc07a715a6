package com.obralix.weather.radar.widget.models.weather;

/** One hour of the hourly block; the same fields as the currently block. */
public class DataHour extends Currently {
}
