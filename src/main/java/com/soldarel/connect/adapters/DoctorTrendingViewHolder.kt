package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of DoctorTrendingAdapter, inflated from row_doctor_trending.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class DoctorTrendingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewName: TextView = view.findViewById(R.id.textViewName)
    val imageViewPic: ImageView = view.findViewById(R.id.imageViewPic)
}
