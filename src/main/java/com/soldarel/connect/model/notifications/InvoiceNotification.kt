/*
 * Holds one invoice notification's fields as mutable properties; each has a default, so an
 * instance can be built with no arguments.
 */
package com.soldarel.connect.model.notifications

data class InvoiceNotification(
    var doctor_id: Long = 0,
    var notId: Long = 0,
    var count: String = "",
    var image: String = "",
    var doctor_name: String = "",
    var title: String = "",
    var message: String = "",
    var child_id: Long = 0,
    var clinic_name: String = "",
    var appointment_time: String = "",
)
