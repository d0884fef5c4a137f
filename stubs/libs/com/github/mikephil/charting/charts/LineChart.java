// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the library is not
// served): a chart View holding LineData, drawn plainly by BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds LineData for drawing. getLineDataSets gives an empty list when no data is set.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected List<ILineDataSet> getLineDataSets() {
        LineData data = getData();
        return data == null ? new ArrayList<ILineDataSet>() : data.getDataSets();
    }
}
