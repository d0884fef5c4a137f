package com.soldarel.connect.adapters

import com.soldarel.connect.model.appointment.GetClinicListResponse

/**
 * Receives the tapped clinic of DoctorClinicListAdapter together with its adapter position.
 */
interface OnItemClickListener {
    fun onListItemClick(item: GetClinicListResponse, position: Int)
}
