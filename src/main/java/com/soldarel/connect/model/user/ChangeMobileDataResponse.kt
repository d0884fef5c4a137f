/*
 * Groups the Child lists for the old user and the new number, both nullable.
 */
package com.soldarel.connect.model.user

import com.soldarel.connect.model.dashboard.Child

data class ChangeMobileDataResponse(
    var old_user_children: List<Child>? = null,
    var new_mobile_no_children: List<Child>? = null
)
