/*
 * Mutable Parcelable record of one child's measurements and capture date; every value is a
 * nullable string defaulting to null.
 */
package com.soldarel.connect.model.graph

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddAnthropometry(
    var child_id: String? = null,
    var weight: String? = null,
    var height: String? = null,
    var temperature: String? = null,
    var heart_rate: String? = null,
    var respiratory_rate: String? = null,
    var blood_pressure: String? = null,
    var oxygen_saturation: String? = null,
    var capture_date: String? = null
) : Parcelable
