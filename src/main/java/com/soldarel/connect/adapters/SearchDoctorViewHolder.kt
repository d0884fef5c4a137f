package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of SearchDoctorListAdapter, inflated from row_search_doctor.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class SearchDoctorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
    val textViewDocType: TextView = view.findViewById(R.id.textViewDocType)
    val textViewAddress: TextView = view.findViewById(R.id.textViewAddress)
    val imageViewDocPic: ImageView = view.findViewById(R.id.imageViewDocPic)
}
