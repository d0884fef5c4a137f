/*
 * Holds the fields of a booking reply, all nullable and defaulting to null, including a list of
 * ReportDetails entries.
 */
package com.soldarel.connect.model.livehealth

import java.util.ArrayList

data class LiveHealthBookTestResponse(
    var age: String? = null,
    var code: Int? = null,
    var appointmentId:Int? = null,
    var gender: String? = null,
    var Message: String? = null,
    var patientId: Int?=null,
    var billId: Int? = null,
    var reportDetails: ArrayList<ReportDetails>? =null

)
