/*
 * Holds the views of one handout card in the dashboard notification list, found once per holder so
 * that rebinding a recycled row needs no further lookups. Since RecyclerView reuses holders, the
 * checkboxes, texts and images keep the previous row's values until they are set again.
 */
package com.soldarel.connect.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_separate_handout.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Handout card.
 */
class DashboardHandoutSeparateCard(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Typed only as View, so any widget class under this id fits without a cast failing.
     */
    val cardViewHandout: View = view.findViewById(R.id.cardViewHandout)
    val imageViewDocPic: CircleImageView = view.findViewById(R.id.imageViewDocPic)
    val imageViewKidPic: CircleImageView = view.findViewById(R.id.imageViewKidPic)
    val textViewKidName: TextView = view.findViewById(R.id.textViewKidName)
    val textViewDateNotification: TextView = view.findViewById(R.id.textViewDateNotification)
    val textViewHandoutTitle: TextView = view.findViewById(R.id.textViewHandoutTitle)
    val textViewHandoutName: TextView = view.findViewById(R.id.textViewHandoutName)
    val imageViewHandout: ImageView = view.findViewById(R.id.imageViewHandout)
    /**
     * Setting the checked state fires any listener still attached from an earlier row, so clear it
     * first.
     */
    val checkboxLike: CompoundButton = view.findViewById(R.id.checkboxLike)
    val checkboxFavourite: CompoundButton = view.findViewById(R.id.checkboxFavourite)
    val imageButtonDeleteCard: View = view.findViewById(R.id.imageButtonDeleteCard)
    val layoutShare: View = view.findViewById(R.id.layoutShare)
    val textViewShare: TextView = view.findViewById(R.id.textViewShare)
}
