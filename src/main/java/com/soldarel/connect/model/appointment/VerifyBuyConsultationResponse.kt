package com.soldarel.connect.model.appointment

/**
 * Answer of verify_buy_consultation_slot. The caller only checks that the call succeeded.
 */
data class VerifyBuyConsultationResponse(
    val message: String? = ""
)
