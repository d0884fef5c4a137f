package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of AppointmentTimeSlotListAdapter, inflated from item_time_slot.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class TimeSlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val buttonAvailableNextSlot: TextView = view.findViewById(R.id.buttonAvailableNextSlot)
}
