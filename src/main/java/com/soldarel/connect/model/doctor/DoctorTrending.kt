/*
 * Parcelable value with optional name, description, thumbnail and link strings, each defaulting to
 * null.
 */
package com.soldarel.connect.model.doctor

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DoctorTrending(
    val name: String? = null,
    val description: String? = null,
    val thumbnail: String? = null,
    val link: String? = null
) : Parcelable
