// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.CombinedData (the library is not
// served): the data of a CombinedChart. The app combines only line data, so that is all it holds.
package com.github.mikephil.charting.data;

public class CombinedData {

    private LineData lineData;

    public void setData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }
}
