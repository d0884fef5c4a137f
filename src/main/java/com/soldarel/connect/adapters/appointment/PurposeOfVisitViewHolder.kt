package com.soldarel.connect.adapters.appointment

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of PurposeOfVisitAdapter, inflated from row_purpose_of_visit.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class PurposeOfVisitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val buttonName: CompoundButton = view.findViewById(R.id.buttonName)
}
