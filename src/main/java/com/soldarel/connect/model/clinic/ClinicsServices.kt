package com.soldarel.connect.model.clinic

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A service offered by the clinic. banner_image is the clinic's own banner; when it is empty the
 * generic service's banner (service.banner_image) is shown, and service.icon is the list icon.
 * booking_type and id travel to the booking screens with the doctor's fee.
 */
@Parcelize
data class ClinicsServices(
    val id: Int? = null,
    val service_name: String? = "",
    val description: String? = "",
    val banner_image: String? = "",
    val booking_type: String? = "",
    val service: Services? = null,
    val doctors: ArrayList<ServicesDoctors>? = arrayListOf()
) : Parcelable
