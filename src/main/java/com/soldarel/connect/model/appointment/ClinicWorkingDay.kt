package com.soldarel.connect.model.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One working day of a clinic. day is the English day name ("Monday" ... "Sunday").
 */
@Parcelize
data class ClinicWorkingDay(
    val day: String? = "",
    val is_active_morning: Boolean? = false,
    val is_active_evening: Boolean? = false
) : Parcelable
