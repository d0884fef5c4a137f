package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of MultipleRecordsListAdapter, inflated from item_records_multile.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class RecordsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewRecord: ImageView = view.findViewById(R.id.imageViewRecord)
}
