package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of VaccineListAdapter, inflated from item_vaccine_header.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class VaccineHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewHeader: TextView = view.findViewById(R.id.textViewHeader)
}
