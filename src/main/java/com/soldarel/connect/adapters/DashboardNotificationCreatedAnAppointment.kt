/*
 * Holds the views of one appointment card in the dashboard notification list, looked up once when
 * the holder is made. The card carries two portraits, doctor and clinic details and several action
 * controls, so a row that hides any of them leaves it hidden for the next row bound to this holder
 * unless it is shown again.
 */
package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_appointment.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Appointment card.
 */
class DashboardNotificationCreatedAnAppointment(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both portraits need CircleImageView under these ids in the layout, or the cast fails when
     * the holder is made.
     */
    val imageViewPic1: CircleImageView = view.findViewById(R.id.imageViewPic1)
    val imageViewPic2: CircleImageView = view.findViewById(R.id.imageViewPic2)
    val textViewPatientName: TextView = view.findViewById(R.id.textViewPatientName)
    val textViewNotificationDate: TextView = view.findViewById(R.id.textViewNotificationDate)
    val textViewNotificationMessage: TextView = view.findViewById(R.id.textViewNotificationMessage)
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
    val textViewDocType: TextView = view.findViewById(R.id.textViewDocType)
    val textViewDocDegree: TextView = view.findViewById(R.id.textViewDocDegree)
    val textViewAppointmentTime: TextView = view.findViewById(R.id.textViewAppointmentTime)
    val textViewClinicAddress: TextView = view.findViewById(R.id.textViewClinicAddress)
    val textViewClinicContact: TextView = view.findViewById(R.id.textViewClinicContact)
    /**
     * A plain View: any widget class fits, with visibility and clicks available without a cast.
     */
    val labelContact: View = view.findViewById(R.id.labelContact)
    val textViewEdit: TextView = view.findViewById(R.id.textViewEdit)
    val textViewCancel: TextView = view.findViewById(R.id.textViewCancel)
    val imageButtonDeleteAppointment: View = view.findViewById(R.id.imageButtonDeleteAppointment)
    val buttonConsultNow: TextView = view.findViewById(R.id.buttonConsultNow)
    val textViewPayNow: TextView = view.findViewById(R.id.textViewPayNow)
}
