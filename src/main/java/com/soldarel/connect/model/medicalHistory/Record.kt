package com.soldarel.connect.model.medicalHistory

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A record the parent uploads: the uploaded file's URL, a name, its record_type ("Record"), the
 * file type, the test date (UTC) and the device's unique id.
 */
@Parcelize
data class Record(
    val file: String? = "",
    val name: String? = "",
    val record_type: String? = "",
    val file_type: String? = "",
    val test_date: String? = "",
    val unique_id: String? = ""
) : Parcelable
