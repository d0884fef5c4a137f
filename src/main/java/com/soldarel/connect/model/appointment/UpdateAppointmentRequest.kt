package com.soldarel.connect.model.appointment

/**
 * Body of the reschedule call.
 */
data class UpdateAppointmentRequest(
    val appointment: Editappointment? = Editappointment()
)
