package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of HomeHandoutAdapter, inflated from item_home_discover.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class DashboardHandoutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
    val textViewDescription: TextView = view.findViewById(R.id.textViewDescription)
    val imageViewHandout: ImageView = view.findViewById(R.id.imageViewHandout)
}
