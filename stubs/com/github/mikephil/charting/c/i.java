// Stand-in for MPAndroidChart 3.0 YAxis.
package com.github.mikephil.charting.c;

public class i extends a {
}
