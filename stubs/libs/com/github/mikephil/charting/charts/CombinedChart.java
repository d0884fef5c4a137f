// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.CombinedChart (the library is
// not served): a chart View holding CombinedData; its line data is drawn plainly by
// BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected List<ILineDataSet> getLineDataSets() {
        CombinedData data = getData();
        if (data == null || data.getLineData() == null) {
            return new ArrayList<>();
        }
        return data.getLineData().getDataSets();
    }
}
