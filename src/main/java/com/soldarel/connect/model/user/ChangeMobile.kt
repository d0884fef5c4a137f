/*
 * Mutable mobile-change payload: the new number is a Long, the old a String, and all fields are
 * nullable.
 */
package com.soldarel.connect.model.user

data class ChangeMobile(
    var new_mobile_no: Long? = null,
    var old_mobile_no: String? = null,
    var child_id: Int? = null,
    var doctor_id: Int? = null
)
