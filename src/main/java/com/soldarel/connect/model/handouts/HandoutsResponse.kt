/*
 * Wraps a nullable list of HandoutData that defaults to empty and is parcelable through
 * @Parcelize.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HandoutsResponse(
    val result: List<HandoutData>? = listOf<HandoutData>()
) : Parcelable
