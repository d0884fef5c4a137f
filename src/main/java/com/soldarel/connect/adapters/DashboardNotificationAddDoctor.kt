package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_add_doctor.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Add-doctor card.
 */
class DashboardNotificationAddDoctor(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewChildPic: CircleImageView = view.findViewById(R.id.imageViewChildPic)
    val textViewChildName: TextView = view.findViewById(R.id.textViewChildName)
    val textViewDate: TextView = view.findViewById(R.id.textViewDate)
    val textViewMessage: TextView = view.findViewById(R.id.textViewMessage)
    val buttonNotification: TextView = view.findViewById(R.id.buttonNotification)
    val imageButtonDeleteAddDoctor: View = view.findViewById(R.id.imageButtonDeleteAddDoctor)
}
