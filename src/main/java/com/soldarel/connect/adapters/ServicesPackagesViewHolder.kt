package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of ServicesPackagesListAdapter, inflated from row_services_packages.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class ServicesPackagesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewServiceName: TextView = view.findViewById(R.id.textViewServiceName)
}
