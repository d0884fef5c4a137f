package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of AddDoctorListAdapter, inflated from item_add_doctor_card.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class AddDoctorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
    val textViewDocType: TextView = view.findViewById(R.id.textViewDocType)
    val imageViewDocPic: ImageView = view.findViewById(R.id.imageViewDocPic)
}
