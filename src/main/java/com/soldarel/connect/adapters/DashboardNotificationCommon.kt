package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_common_notification.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Any other notification.
 */
class DashboardNotificationCommon(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewChildPic: CircleImageView = view.findViewById(R.id.imageViewChildPic)
    val textViewChildName: TextView = view.findViewById(R.id.textViewChildName)
    val textViewDate: TextView = view.findViewById(R.id.textViewDate)
    val textViewMessage: TextView = view.findViewById(R.id.textViewMessage)
    val imageButtonDeleteNotification: View = view.findViewById(R.id.imageButtonDeleteNotification)
}
