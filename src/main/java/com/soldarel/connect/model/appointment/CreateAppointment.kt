/*
 * Holds the ids of a created appointment, its clinic and its doctor, all nullable.
 */
package com.soldarel.connect.model.appointment

data class CreateAppointment(
    val id:Int? = null,
    val clinic_id:Int? = null,
    val doctor_id:Int? = null
)
