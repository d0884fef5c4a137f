/*
 * Groups a child name with a current and a new mobile number, each null by default.
 */
package com.soldarel.connect.model.user

data class MergeChild(
    var mobile_no: String? = null,
    var child_name: String? = null,
    var new_mobile_no: String? = null
)
