/*
 * Wraps a list of Record values in a Parcelable generated by @Parcelize; the list defaults to
 * empty.
 */
package com.soldarel.connect.model.medicalHistory

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddRecordRequest(
    val records: List<Record>? = listOf()
) : Parcelable
