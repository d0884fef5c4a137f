/*
 * Carries a postal address, with latitude and longitude kept as strings and the id and type of the
 * record it belongs to, as a Parcelable value.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * All properties are read-only and default to an empty string or zero, so an instance can be
 * created with no arguments.
 */
@Parcelize
data class AddressAttributes(
    val address: String? = "",
    val address_line2: String? = "",
    val addressable_id: Int? = 0,
    val addressable_type: String? = "",
    val area: String? = "",
    val city: String? = "",
    val country: String? = "",
    val country_name: String? = "",
    val id: String? = "",
    val lat: String? = "",
    val lng: String? = "",
    val postal_code: String? = "",
    val state: String? = "",
    val state_name: String? = ""
): Parcelable
