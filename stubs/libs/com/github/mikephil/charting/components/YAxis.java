// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the library is not
// served): a vertical axis (the chart has one on the left and one on the right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
