package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_prescription.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Prescription card.
 */
class DashboardNotificationViewPrescription(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewPrescribeChildPic: CircleImageView = view.findViewById(R.id.imageViewPrescribeChildPic)
    val textViewPrescribeName: TextView = view.findViewById(R.id.textViewPrescribeName)
    val textViewPrescribeDate: TextView = view.findViewById(R.id.textViewPrescribeDate)
    val textViewPrescriptionMessage: TextView = view.findViewById(R.id.textViewPrescriptionMessage)
    val textViewViewPrescription: TextView = view.findViewById(R.id.textViewViewPrescription)
    val imageButtonDeleteViewPrescription: View = view.findViewById(R.id.imageButtonDeleteViewPrescription)
}
