/*
 * Holds one payment's type, amount and bank, each a nullable String.
 */
package com.soldarel.connect.model.livehealth

data class PaymentList(
    var paymentType: String? = null,
    var paymentAmount: String? = null,
    var issueBank: String? = null,
)
