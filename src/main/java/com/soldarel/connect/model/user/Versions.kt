/*
 * Parcelable message and version strings; @Parcelize generates the code that writes and reads the
 * Parcel.
 */
package com.soldarel.connect.model.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Versions(

    var message: String? = "",
    val version: String?= ""
) : Parcelable
