/*
 * Same shape as HandoutsResponse: a nullable HandoutData list, empty by default, parcelable
 * through @Parcelize.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchHandoutsResponse(
    val result: List<HandoutData>? = listOf<HandoutData>()
) : Parcelable
