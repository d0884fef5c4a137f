package com.soldarel.connect.util

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.soldarel.connect.R
import com.soldarel.connect.model.graph.LessThanFive

/**
 * Builds the lines of the growth charts: a plain line per percentile curve, and the child's own
 * measurements as dots.
 */
object GraphUtil {

    /** A percentile curve: a thin line in the server's colour (for example "#FF0000"), no dots. */
    fun getDataSet(entries: MutableList<Entry>, color: String, name: String): ILineDataSet {
        val dataSet = LineDataSet(entries, name)
        val lineColor = parseColor(color)
        dataSet.setColor(lineColor)
        dataSet.setLineWidth(1.5f)
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.setDrawIcons(false)
        return dataSet
    }

    /**
     * The child's measurements: one dot per age of capture (x) and measured value (y), read at the
     * same index of age_of_capture and data.values. Null when there is no measurement to show.
     */
    fun getDataSetWithCircle(activity: Activity, chartData: LessThanFive, name: String): ILineDataSet? {
        val ages = chartData.age_of_capture ?: return null
        val values = chartData.data?.values ?: return null
        val entries = ArrayList<Entry>()
        for (index in 0 until minOf(ages.size, values.size)) {
            val age = ages[index]
            val value = values[index]
            if (TextUtils.isEmpty(age) || TextUtils.isEmpty(value)) continue
            val x = age.toFloatOrNull() ?: continue
            val y = value.toFloatOrNull() ?: continue
            entries.add(Entry(x, y))
        }
        if (entries.isEmpty()) return null
        entries.sortBy { it.x }

        val pointColor = ContextCompat.getColor(activity, R.color.blue_border_color)
        val dataSet = LineDataSet(entries, name)
        dataSet.setColor(pointColor)
        dataSet.setLineWidth(1f)
        dataSet.setDrawCircles(true)
        dataSet.setCircleColor(pointColor)
        dataSet.setCircleRadius(4f)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.setDrawIcons(false)
        return dataSet
    }

    private fun parseColor(color: String): Int = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        Color.GRAY
    }
}
