/*
 * A clinic's postal address, split into parts. @Parcelize generates its Parcelable implementation.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ClinicAddress(
    val address: String? = "",
    val area: String? = "",
    val city: String? = "",
    val postal_code: String? = ""
) : Parcelable
