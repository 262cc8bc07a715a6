// Stand-in for MPAndroidChart 3.0 XAxis.
package com.github.mikephil.charting.c;

public class h extends a {
}
