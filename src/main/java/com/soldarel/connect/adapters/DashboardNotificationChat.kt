package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_chat_notification.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Chat card.
 */
class DashboardNotificationChat(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewDoctorChat: CircleImageView = view.findViewById(R.id.imageViewDoctorChat)
    val imageViewChildPicChat: CircleImageView = view.findViewById(R.id.imageViewChildPicChat)
    val textViewChildNameChat: TextView = view.findViewById(R.id.textViewChildNameChat)
    val textViewDateChat: TextView = view.findViewById(R.id.textViewDateChat)
    val textViewChatNotificationMessage: TextView = view.findViewById(R.id.textViewChatNotificationMessage)
    val textViewChatMessage: TextView = view.findViewById(R.id.textViewChatMessage)
    val textViewChatNow: TextView = view.findViewById(R.id.textViewChatNow)
}
