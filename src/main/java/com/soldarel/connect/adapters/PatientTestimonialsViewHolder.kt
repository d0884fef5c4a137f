package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of PatientTestimonialsAdapter, inflated from row_patient_testimonials.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class PatientTestimonialsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewPatientName: TextView = view.findViewById(R.id.textViewPatientName)
    val textViewFeedback: TextView = view.findViewById(R.id.textViewFeedback)
}
