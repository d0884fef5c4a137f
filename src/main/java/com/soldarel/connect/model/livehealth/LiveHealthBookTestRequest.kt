/*
 * Describes a patient and an appointment window for a test booking, optionally nesting the
 * BillDetails declared alongside.
 */
package com.soldarel.connect.model.livehealth

/**
 * String fields default to empty text and the numeric fields to 0; isAppointmentRequest is an Int,
 * so callers pass a number, not true or false.
 */
data class LiveHealthBookTestRequest(
    var mobile: String? = "",
    var email: String? = "",
    var designation: String? = "",
    var fullName: String? = "",
    var age: Int? = 0,
    var gender: String? = "",
    var area: String? = "",
    var city: String? = "",
    var patientType: String? = "",
    var dob: String? = "",
    var isAppointmentRequest: Int? = 0,
    var startDate: String? = "",
    var endDate: String? = "",
    var billDetails: BillDetails? = null
)
