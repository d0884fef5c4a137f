package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of DashboardHandoutListAdapter, inflated from item_handout.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class HandoutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewHandoutTitle: TextView = view.findViewById(R.id.textViewHandoutTitle)
    val imageViewHandout: ImageView = view.findViewById(R.id.imageViewHandout)
    val imageViewFavourite: ImageView = view.findViewById(R.id.imageViewFavourite)
}
