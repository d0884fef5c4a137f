/*
 * Holds an optional message, created appointment and order, each defaulting to null.
 */
package com.soldarel.connect.model.appointment

data class CreateAppointmentResponse(
    val message:String? = null,
    val appointment:CreateAppointment? = null,
    val order:OrderAppointment? = null
)
