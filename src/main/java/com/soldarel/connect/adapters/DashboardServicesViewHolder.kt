package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of DashboardServicesListAdapter, inflated from row_clinic_services.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class DashboardServicesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewServiceName: TextView = view.findViewById(R.id.textViewServiceName)
    val imageViewServicePic: ImageView = view.findViewById(R.id.imageViewServicePic)
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
