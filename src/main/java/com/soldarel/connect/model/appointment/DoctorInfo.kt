package com.soldarel.connect.model.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The doctor's own consultation fees; the clinic's current_status fees take precedence over these.
 */
@Parcelize
data class DoctorInfo(
    val tele_consultation_fee: Double? = null,
    val video_consultation_fee: Double? = null
) : Parcelable
