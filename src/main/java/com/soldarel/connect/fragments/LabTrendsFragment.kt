/*
 * Shows one lab test's readings for a patient as a title with reference range and unit, a list of
 * readings and a line chart of the values. The "patient" and "MODEL" arguments are read in
 * onViewCreated, and onActivityCreated then fills the views and wires the button, so that order
 * must hold. Adding a value through the button, or updating one through the adapter's callback,
 * launches an activity with request code 1239. When a result with code 1239 comes back and the
 * network is available, the host activity reopens its lab test fragment. The host must be a
 * MedicalHistoryActivity, because the cast in onCreate throws ClassCastException for any other
 * host.
 */
package com.soldarel.connect.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.lab.AddLabValueActivity
import com.soldarel.connect.activity.lab.UpdateLabTestValueActivity
import com.soldarel.connect.adapters.lab.LabTrendPatientValueAdapter
import com.soldarel.connect.adapters.lab.PatientLabTrendItemListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LabTrendsFragment : Fragment(), PatientLabTrendItemListener {


    /**
     * Starts as an empty LabTrend and is replaced from the "MODEL" argument once the view exists.
     */
    private var model: LabTrend = LabTrend()

    private var mActivity: MedicalHistoryActivity? = null
    private var patient: Children = Children()
    /**
     * Read from shared preferences in onCreate; its resource_id is passed to both the add and
     * update launches.
     */
    private var userData: Data = Data()


    // Drops a trailing ".0" from whole-number values
    private fun withoutTrailingZero(string: String?): String {
        // Only the exact suffix is removed, so "70.0" becomes "70" while "70.50" is left
        // unchanged.
        if (string != null) {
            return string.removeSuffix(".0")
        }
        // A null value yields an empty string, so callers can concatenate the result without null
        // checks.
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so that onActivityResult can ask this host to reopen the lab test fragment.
        mActivity = activity as MedicalHistoryActivity
        userData = SharedPreferenceManager.getUserInfo(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_lab_trend, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to an empty object, so later code never sees null for
        // patient or model.
        patient = arguments?.getParcelable("patient") ?: Children()
        model = arguments?.getParcelable("MODEL") ?: LabTrend()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onViewCreated, so the arguments are already loaded and requireView() has a
        // view to return.
        setUpDataWithView()

        setUpViewListener()
    }


    private fun setUpDataWithView() {

        // The range is shown only when both bounds are non-empty and not "0" or "0.0" and a unit
        // exists, e.g. name "Hb", min "12.0", max "17.5" and unit "g/dL" give "Hb (12 - 17.5
        // g/dL)".
        if (!model.min_unit.isNullOrEmpty() && model.min_unit != "0" && model.min_unit != "0.0" &&
            !model.max_unit.isNullOrEmpty() && model.max_unit != "0" && model.max_unit != "0.0" &&
            !model.unit.isNullOrEmpty()
        ) {

            requireView().findViewById<TextView>(R.id.textViewName)?.text = model.name + " (" + withoutTrailingZero(model.min_unit) + " - " + withoutTrailingZero(
                model.max_unit
            ) + " " + model.unit + ")"


        } else if (!model.unit.isNullOrEmpty()) {
            // With a unit but no usable range the title becomes, for example, "Hb (g/dL)".
            requireView().findViewById<TextView>(R.id.textViewName)?.text = model.name + " (" + withoutTrailingZero(model.unit) + ")"

        } else {
            requireView().findViewById<TextView>(R.id.textViewName)?.text = model.name
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewValueList)?.let {

        // The fragment passes itself as the listener, so taps in a row reach updateLabTrend; a
        // null valuesList becomes an empty list, and with no attached activity the adapter is set
        // to null.
        it.adapter =
            activity?.let { it1 ->
                LabTrendPatientValueAdapter(
                    it1,
                    model, model.valuesList ?: arrayListOf(), this
                )
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewValueList)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewValueList)?.setHasFixedSize(true)
        // Turns off nested scrolling for the NestedScrollView.
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.isNestedScrollingEnabled = false

        // The chart is built only when there are readings; with none it is left without data.
        if (!model.valuesList.isNullOrEmpty()) {

            initCombineGraph(model)

        }

    }


    /**
     * Configures the chart so that touch is off and only the right Y axis draws labels and an axis
     * line, while the left axis is disabled; the X axis sits at the bottom with granularity 1, so
     * labels fall on whole reading indices.
     */
    private fun initCombineGraph(model: LabTrend) {


        requireView().findViewById<LineChart>(R.id.lineChartTest).axisLeft.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChartTest).xAxis.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChartTest).setTouchEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChartTest).description = null
        requireView().findViewById<LineChart>(R.id.lineChartTest).legend.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lineChartTest).xAxis.position = XAxis.XAxisPosition.BOTTOM
        requireView().findViewById<LineChart>(R.id.lineChartTest).xAxis.granularity = 1f
        requireView().findViewById<LineChart>(R.id.lineChartTest).xAxis.setDrawAxisLine(true)
        requireView().findViewById<LineChart>(R.id.lineChartTest).xAxis.axisLineColor = ContextCompat.getColor(requireActivity(), R.color.blue)
        requireView().findViewById<LineChart>(R.id.lineChartTest).xAxis.axisLineWidth = 1f
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisRight.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisRight.setDrawAxisLine(true)
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisRight.setDrawLabels(true)
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisRight.axisLineColor = ContextCompat.getColor(requireActivity(), R.color.blue)
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisRight.axisLineWidth = 1f
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisLeft.setDrawLabels(false)
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisLeft.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lineChartTest).axisLeft.setDrawAxisLine(false)

        // Data is assigned only after the axes are configured.
        setLabValueData(model)
    }

    private fun setLabValueData(model: LabTrend) {
        // For values ["5.2", null, "6"] the loop yields the points (0, 5.2), (1, 0) and (2, 6).
        val entries: ArrayList<Entry> = ArrayList()
        var index = 0

        for (labTrend in model.valuesList ?: arrayListOf()) {
            // X is the reading's position in the list, not a date. A null or non-numeric value is
            // plotted as 0.
            entries.add(Entry(index.toFloat(), labTrend.value?.toFloatOrNull() ?: 0f))
            index++
        }
        requireView().findViewById<LineChart>(R.id.lineChartTest).setExtraBottomOffset(5f)
        val set1: LineDataSet
        // The label is empty, which is harmless because the legend is disabled in
        // initCombineGraph.
        set1 = LineDataSet(entries, "")
        set1.setDrawIcons(false)
        set1.color = ContextCompat.getColor(requireActivity(), R.color.blue)
        set1.setCircleColor(ContextCompat.getColor(requireActivity(), R.color.blue))
        set1.lineWidth = 1.5f
        set1.circleRadius = 2f
        set1.setDrawCircleHole(false)
        set1.valueTextSize = 10f
        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(set1)
        val data = LineData(dataSets)
        requireView().findViewById<LineChart>(R.id.lineChartTest).data = data
        // The line is drawn left to right over 2000 ms.
        requireView().findViewById<LineChart>(R.id.lineChartTest).animateX(2000)
        requireView().findViewById<LineChart>(R.id.lineChartTest).invalidate()
    }

    private fun setUpViewListener() {

        requireView().findViewById<Button>(R.id.buttonAddLabTestValue)?.let { addLabTestValue ->

            addLabTestValue.setOnClickListener {

                AppAndroidUtils.hideKeyboard(activity)
                // Sends the patient's age in months, the user's resource id, the patient id and
                // the current test; null ids stay null through the safe calls.
                startActivityForResult(
                    AddLabValueActivity.getLaunchIntent(
                        activity, MedicalHistoryActivity.patientAgeInMonth, userData.resource_id?.toInt(), patient.id?.toInt(), model
                    ), 1239
                )

            }
        }
    }

    /**
     * Called by the list adapter; only the "update_value" type starts an activity, and any other
     * type is ignored.
     */
    override fun updateLabTrend(labTrend: LabTrend, type: String) {

        when (type) {
            "update_value" -> {
                startActivityForResult(
                    UpdateLabTestValueActivity.getLaunchIntent(
                        activity, userData.resource_id?.toInt(), patient.id?.toInt(), labTrend
                    ), 1239
                )
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code, not the request code, is compared with 1239, so a reload happens only
        // when the launched activity sets that result code and the network is available.
        if (resultCode == 1239 && AppAndroidUtils.isNetWorkAvailable()) {
            mActivity?.let {
                // Reopening the lab test fragment from the host rebuilds the screen with fresh
                // data.
                MedicalHistoryActivity.openLabTestFragment(it)
            }
        }
    }

}
