/*
 * Carries the bill data for a booking: amounts and date as strings, an organisation id, optional
 * tests.
 */
package com.soldarel.connect.model.livehealth

/**
 * String fields default to empty text rather than null, while testList and paymentList start as
 * null.
 */
data class BillDetails(
    var totalAmount: String? = "",
    var advance: String? = "",
    var billDate: String? = "",
    var paymentType: String? = "",
    var organizationIdLH: Int? = 0,
    var comments: String? = "",
    var testList: ArrayList<TestList>? = null,
    var paymentList: String? = null
)
