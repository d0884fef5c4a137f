package com.soldarel.connect.model.appointment

/**
 * Body of the pay-before-visit booking: the amount to charge, the appointment and its payment.
 */
data class TeleVideoAppointmentRequest(
    val amount: String? = "",
    val appointment: TeleVideoAppointment? = TeleVideoAppointment(),
    val payment: Payment? = Payment()
)
