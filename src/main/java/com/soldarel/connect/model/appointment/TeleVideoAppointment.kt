package com.soldarel.connect.model.appointment

/**
 * The appointment created before a payment: the same fields as Appointment, in the order the
 * booking screen passes them (end time before start time, then the schedule).
 */
data class TeleVideoAppointment(
    val date: String? = "",
    val child_id: String? = "",
    val clinic_id: String? = "",
    val doctor_id: String? = "",
    val end_time: String? = "",
    val start_time: String? = "",
    val schedule: String? = "",
    val purpose_of_visit: String? = null,
    val personal_clinic_id: String? = null,
    val video_consultation: Boolean? = false,
    val clinic_service_id: Int? = null
)
