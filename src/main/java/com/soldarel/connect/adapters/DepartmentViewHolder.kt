package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of DashboardDepartmentListAdapter, inflated from row_clinics_departments.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class DepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewDeptBanner: ImageView = view.findViewById(R.id.imageViewDeptBanner)
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    val textViewServiceName: TextView = view.findViewById(R.id.textViewServiceName)
}
