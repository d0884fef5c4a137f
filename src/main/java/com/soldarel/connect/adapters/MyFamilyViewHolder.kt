package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of MyFamilyAdapter, inflated from row_my_family.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class MyFamilyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewChildName: TextView = view.findViewById(R.id.textViewChildName)
    val textViewRelation: TextView = view.findViewById(R.id.textViewRelation)
    val imageViewChildPic: ImageView = view.findViewById(R.id.imageViewChildPic)
    val textViewBarcode: TextView = view.findViewById(R.id.textViewBarcode)
}
