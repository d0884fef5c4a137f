package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of ClinicImagesAdapter, inflated from row_clinic_images.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class ClinicImagesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewTrendingPic: ImageView = view.findViewById(R.id.imageViewTrendingPic)
}
