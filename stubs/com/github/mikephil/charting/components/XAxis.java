// Stand-in for MPAndroidChart 3.0 XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
