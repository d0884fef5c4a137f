package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of DepartmentDoctorsListAdapter, inflated from row_department_doctor.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class DoctorDepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewDoctorPic: ImageView = view.findViewById(R.id.imageViewDoctorPic)
    val imageViewDoctorSpeciality: ImageView = view.findViewById(R.id.imageViewDoctorSpeciality)
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
}
