/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

/** A pie's one data set. */
public class PieData extends ChartData<PieDataSet> {
    public PieData() {
    }

    public PieData(PieDataSet dataSet) {
        setDataSet(dataSet);
    }

    public void setDataSet(PieDataSet dataSet) {
        dataSets.clear();
        dataSets.add(dataSet);
    }

    public PieDataSet getDataSet() {
        return dataSets.isEmpty() ? null : dataSets.get(0);
    }
}
