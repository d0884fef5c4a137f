package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of MultiClinicLocationAdapter, inflated from row_multi_clinic_location.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class MultiClinicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewLocation: TextView = view.findViewById(R.id.textViewLocation)
    val textViewName: TextView = view.findViewById(R.id.textViewName)
    val textViewTime: TextView = view.findViewById(R.id.textViewTime)
    val textViewContact: TextView = view.findViewById(R.id.textViewContact)
}
