/*
 * Parcelable image entry; position is a var, so it can be reassigned after construction.
 */
package com.soldarel.connect.model.doctor

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DoctorPictures(
    val image: String? = null,
    var position: Int? = null
) : Parcelable
