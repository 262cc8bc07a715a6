// Stand-in for MPAndroidChart 3.0 LineData: the list of line data sets a LineChart shows.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.ArrayList;
import java.util.List;

public class j {
    private final List<e> dataSets;
    public boolean drawValues = true;

    public j(List<e> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<e> getDataSets() {
        return dataSets;
    }

    /** getDataSetCount */
    public int d() {
        return dataSets.size();
    }

    /** getDataSetByIndex */
    public e a(int index) {
        return dataSets.get(index);
    }

    /** notifyDataChanged: nothing is cached here, the chart measures the values on every draw. */
    public void b() {
    }

    /** setDrawValues */
    public void a(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
