package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of ClinicDoctorsListAdapter, inflated from item_doctor_clinic.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class ClinicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewDoctorPic: CircleImageView = view.findViewById(R.id.imageViewDoctorPic)
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
}
