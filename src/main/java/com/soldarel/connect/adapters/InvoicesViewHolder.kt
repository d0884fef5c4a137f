package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of InvoicesListAdapter, inflated from item_records_medical_history.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class InvoicesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewDate: TextView = view.findViewById(R.id.textViewDate)
    val imageViewRecord: ImageView = view.findViewById(R.id.imageViewRecord)
    val imageViewPDFRecord: ImageView = view.findViewById(R.id.imageViewPDFRecord)
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
