/*
 * Holds a doctor's summary fields, each nullable and defaulting to an empty string or an empty
 * list.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DoctorDashboard(
    var id: String? = "",
    var name: String? = "",
    var profile_image: String? = "",
    val qualifications: List<String>? = emptyList(),
    val specialization: String? = "",
    val gender: String? = ""
): Parcelable
