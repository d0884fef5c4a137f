/*
 * Holds the views of one row in a RecyclerView list of ordered medicine items, looked up once when
 * the holder is created.
 */
package com.soldarel.connect.adapters.test

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

class OrderMedicinePreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup expects the row layout to contain this id; if it is missing, assigning null to
     * these non-null properties throws when the holder is built.
     */
    val textViewTestName: TextView = view.findViewById(R.id.textViewTestName)
    val textViewTestSubName: TextView = view.findViewById(R.id.textViewTestSubName)
    val textViewPrice: TextView = view.findViewById(R.id.textViewPrice)
    val imageViewRemove: ImageView = view.findViewById(R.id.imageViewRemove)
}
