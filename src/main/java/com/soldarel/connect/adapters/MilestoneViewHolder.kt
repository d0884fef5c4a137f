package com.soldarel.connect.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of MilestoneItemListAdapter, inflated from item_milestone.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class MilestoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewMilestoneTitle: TextView = view.findViewById(R.id.textViewMilestoneTitle)
    val textViewMilestoneDate: TextView = view.findViewById(R.id.textViewMilestoneDate)
    val switchMilestone: CompoundButton = view.findViewById(R.id.switchMilestone)
}
