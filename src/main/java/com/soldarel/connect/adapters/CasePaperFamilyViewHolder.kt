package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of CasePaperFamilyAdapter, inflated from item_case_paper_family.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class CasePaperFamilyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewName: TextView = view.findViewById(R.id.textViewName)
    val textViewRelation: TextView = view.findViewById(R.id.textViewRelation)
    val textViewEmailId: TextView = view.findViewById(R.id.textViewEmailId)
    val textViewMobNumber: TextView = view.findViewById(R.id.textViewMobNumber)
    val imageViewProfilePic: ImageView = view.findViewById(R.id.imageViewProfilePic)
}
