/*
 * Pairs an appointment, which defaults to Appointment(), with an amount string.
 */
package com.soldarel.connect.model.appointment

data class CreateAppointmentRequest(
    val appointment: Appointment? = Appointment(),
    val amount: String = ""
)
