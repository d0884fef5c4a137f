package com.soldarel.connect.model.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Today's state of a doctor at a clinic: whether each session runs (with the message shown when it
 * does not), the ETA of the next appointment, the session's booked and completed counts, the fees
 * and the blocked consultation kinds. A null availability counts as available.
 */
@Parcelize
data class DoctorCurrentStatus(
    val is_available_in_morning: Boolean? = null,
    val is_available_in_evening: Boolean? = null,
    val morning_availibility_msg: String? = "",
    val evening_availibility_msg: String? = "",
    val morning_eta: String? = "",
    val evening_eta: String? = "",
    val morning_total_appointment: Int? = null,
    val morning_completed_appointment: Int? = null,
    val evening_total_appointment: Int? = null,
    val evening_completed_appointment: Int? = null,
    val tele_consultation_fee: Double? = null,
    val video_consultation_fee: Double? = null,
    val block_ask_question: Boolean? = false,
    val block_tele_consultation: Boolean? = false,
    val block_video_consultation: Boolean? = false
) : Parcelable
