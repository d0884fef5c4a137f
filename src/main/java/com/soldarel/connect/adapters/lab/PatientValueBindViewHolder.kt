package com.soldarel.connect.adapters.lab

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of LabTrendPatientValueAdapter, inflated from row_lab_trend_value.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class PatientValueBindViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewDate: TextView = view.findViewById(R.id.textViewDate)
    val textViewValue: TextView = view.findViewById(R.id.textViewValue)
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
}
