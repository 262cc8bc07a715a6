// Stand-in for MPAndroidChart 3.0 LineData: the list of line data sets a LineChart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    public boolean drawValues = true;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Nothing is cached here: the chart measures the values on every draw. */
    public void notifyDataChanged() {
    }

    /**
     * The flag stays on LineData and is passed to each set at draw time, while the library copies
     * it into every data set when it is set.
     */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
