/*
 * Holds one prescription notification's fields as mutable properties, each defaulted so no
 * constructor argument is required.
 */
package com.soldarel.connect.model.notifications

data class PrescriptionNotification(
    var child_id: Long = 0,
    var appointment_id: Long = 0,
    var notId: Long = 0,
    var file: String = "",
    var count: String = "",
    var image: String = "",
    var title: String = "",
    var message: String = "",
)
