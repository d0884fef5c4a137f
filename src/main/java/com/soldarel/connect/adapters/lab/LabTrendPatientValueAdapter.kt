/*
 * Lists the recorded values of one lab trend, showing the date, who entered each value and the
 * value with a unit. The signed-in user's data is read once at construction. Rows entered by that
 * user show "Self" and are the only clickable ones; a click passes the entry to the listener with
 * the "update_value" action when it has a test name.
 */
package com.soldarel.connect.adapters.lab

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.util.AppDateTimeUtils
import com.soldarel.connect.util.SharedPreferenceManager

class LabTrendPatientValueAdapter(
    private val context: Context,
    private val labTrend: LabTrend,
    private val itemList: List<LabTrend>,
    mListener: PatientLabTrendItemListener,
) :
    RecyclerView.Adapter<PatientValueBindViewHolder>() {
    private val mListener: PatientLabTrendItemListener
    private var userData: Data = Data()
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PatientValueBindViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_lab_trend_value, parent, false)
        return PatientValueBindViewHolder(view)
    }

    override fun onBindViewHolder(holder: PatientValueBindViewHolder, position: Int) {
        val trend = itemList[position]

        if (!trend.date.isNullOrEmpty()) {
            holder.textViewDate.text = AppDateTimeUtils.formatDateIntoMMMDDYYYY(trend.date)
        }
        if (userData.name.equals(trend.updated_by)) {
            holder.textViewDoctorName.text = "Self"
        } else {
            holder.textViewDoctorName.text = trend.updated_by
        }
        // The row's own unit wins, then the parent trend's unit, and the literal text "null"
        // counts as missing; a value "12.0" with unit "mg" shows as "12 mg".
        if (!trend.unit.isNullOrEmpty() && trend.unit != "null") {
            holder.textViewValue.text =
                trend.value?.removeSuffix(".0") + " " + trend.unit
        } else if (!labTrend.unit.isNullOrEmpty() && labTrend.unit != "null") {
            holder.textViewValue.text =
                trend.value?.removeSuffix(".0") + " " + labTrend.unit
        } else {
            holder.textViewValue.text = trend.value?.removeSuffix(".0")
        }
        if (userData.name.equals(trend.updated_by)) {
            holder.itemView.setOnClickListener {
                if (!trend.test_name.isNullOrEmpty()) {
                    mListener.updateLabTrend(trend, "update_value")
                }
            }
        } else {
            // Clearing the listener matters because holders are recycled and could otherwise keep
            // a click handler from a row the user entered.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    init {
        this.mListener = mListener
        userData = SharedPreferenceManager.getUserInfo(context)
    }
}
