package com.soldarel.connect.model.appointment

/**
 * Answer of buy_consultation_available and get_razorpay_order_id. No caller reads more than the
 * message.
 */
data class BuyConsultationResponse(
    val message: String? = ""
)
