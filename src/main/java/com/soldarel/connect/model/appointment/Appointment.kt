package com.soldarel.connect.model.appointment

/**
 * The appointment sent inside CreateAppointmentRequest. date is the selected day and schedule the
 * session ("Morning"/"Evening"). video_consultation marks an online (paid) booking;
 * clinic_service_id is set only for service bookings.
 */
data class Appointment(
    val date: String? = "",
    val child_id: String? = "",
    val clinic_id: String? = "",
    val doctor_id: String? = "",
    val end_time: String? = "",
    val schedule: String? = "",
    val start_time: String? = "",
    val purpose_of_visit: String? = null,
    val other_purpose_of_visit: String? = null,
    val personal_clinic_id: String? = null,
    val video_consultation: Boolean? = false,
    val clinic_service_id: Int? = null
)
