package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of ServicesDoctorsListAdapter, inflated from row_services_doctors.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class DoctorServicesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewDocPic: ImageView = view.findViewById(R.id.imageViewDocPic)
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
    val textViewDocType: TextView = view.findViewById(R.id.textViewDocType)
    val textViewDoctorFee: TextView = view.findViewById(R.id.textViewDoctorFee)
}
