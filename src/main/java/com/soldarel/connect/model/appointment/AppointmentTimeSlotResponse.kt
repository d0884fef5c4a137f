package com.soldarel.connect.model.appointment

/**
 * Slots of one doctor at one clinic for one date. In-clinic bookings read appointment_slots (the
 * requested session); video bookings read both sessions from online_appointment_slots. clinic
 * carries the clinic's current status and logo.
 */
data class AppointmentTimeSlotResponse(
    val clinic: GetClinicListResponse? = null,
    val appointment_slots: MorningEveningSlots? = null,
    val online_appointment_slots: OnlineAppointmentSlots? = null
) {
    data class OnlineAppointmentSlots(
        val morning_slot: MorningEveningSlots? = null,
        val evening_slot: MorningEveningSlots? = null
    )
}
