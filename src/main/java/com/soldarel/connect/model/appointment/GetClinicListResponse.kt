/*
 * Holds one clinic's details from an appointment clinic-list response and can be passed between
 * Android components as a Parcelable. Every field is nullable with a default, so an omitted value
 * becomes an empty string, empty object or empty list, except the three payment fields, which
 * default to null.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel reading and writing from the constructor properties, so each
 * property type must itself be parcelable.
 */
@Parcelize
data class GetClinicListResponse(
    val address: ClinicAddress? = ClinicAddress(),
    val consultation_time: ConsultationTime? = ConsultationTime(),
    val video_consultation_time: ConsultationTime? = ConsultationTime(),
    val email: String? = "",
    val id: String? = "",
    val current_status: DoctorCurrentStatus? = DoctorCurrentStatus(),
    val landline: String? = "",
    val last_apt_time_details: LastAptTimeDetails? = LastAptTimeDetails(),
    val mobile: String? = "",
    val logo: String? = "",
    val name: String? = "",
    val ETA: String? = "",
    val pay_now: Boolean? = null,
    val pay_at_clinic: Boolean? = null,
    val minimum_amt_to_pay_before_appt: Float? = null,
    val other_doctors: ArrayList<OtherDoctor>? = arrayListOf(),
    val doctor_info: DoctorInfo? = DoctorInfo(),
    val clinic_working_day: List<ClinicWorkingDay>? = arrayListOf(),
    val custom_purpose_of_visits: ArrayList<PurposeOfVisit>? = arrayListOf()
) : Parcelable
