package com.soldarel.connect.model.clinic

import android.os.Parcelable
import com.soldarel.connect.model.dashboard.ClinicDoctor
import kotlinx.parcelize.Parcelize

/**
 * A department of the clinic, with its doctors and services. banner_image is the clinic's own
 * banner; when it is empty the generic department's banner (department.banner_image) is shown.
 */
@Parcelize
data class ClinicsDepartment(
    val id: Int? = null,
    val department_name: String? = "",
    val description: String? = "",
    val banner_image: String? = "",
    val department: Services? = null,
    val doctors: List<ClinicDoctor>? = listOf(),
    val clinic_services: List<ClinicsServices>? = listOf()
) : Parcelable
