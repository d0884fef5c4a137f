/*
 * Shows each DoctorTestimonials entry as a row from row_patient_testimonials, with its name and
 * description. The rows only display data and have no click handling.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.model.doctor.DoctorTestimonials

/**
 * The adapter reads the list on every bind and count, so changes made to it later appear only
 * after the owner notifies the adapter.
 */
class PatientTestimonialsAdapter(private val itemList: ArrayList<DoctorTestimonials>) :
    RecyclerView.Adapter<PatientTestimonialsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientTestimonialsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_patient_testimonials, parent, false)
        return PatientTestimonialsViewHolder(view)
    }

    override fun onBindViewHolder(holder: PatientTestimonialsViewHolder, position: Int) {
        val currentItem = itemList[position]
        holder.textViewPatientName.text = currentItem.name
        holder.textViewFeedback.text = currentItem.description
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
