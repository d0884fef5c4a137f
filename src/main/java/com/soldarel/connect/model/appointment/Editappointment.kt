package com.soldarel.connect.model.appointment

/**
 * The new time slot of an existing appointment.
 */
data class Editappointment(
    val start_time: String? = "",
    val end_time: String? = "",
    val schedule: String? = ""
)
