/*
 * Wraps one optional Payment, null by default, in a mutable holder.
 */
package com.soldarel.connect.model.appointment

data class PaymentRequest(
    var payment: Payment? = null,
)
