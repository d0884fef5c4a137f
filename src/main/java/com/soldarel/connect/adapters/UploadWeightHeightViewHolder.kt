package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of UploadGraphHeightWeightAdapter, inflated from item_edit_anthropometry.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class UploadWeightHeightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val layoutRow: View = view.findViewById(R.id.layoutRow)
    val textViewRecordDate: TextView = view.findViewById(R.id.textViewRecordDate)
    val textViewUnit: TextView = view.findViewById(R.id.textViewUnit)
    val textViewRecordBy: TextView = view.findViewById(R.id.textViewRecordBy)
    val buttonDelete: View = view.findViewById(R.id.buttonDelete)
}
