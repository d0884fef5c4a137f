/*
 * Holds doctor ids as strings in a mutable ArrayList that starts empty but may still be set to
 * null.
 */
package com.soldarel.connect.model.lab

data class GetLabTrend(
    var doctor_ids: ArrayList<String>? = arrayListOf()
)
