package com.soldarel.connect.model.clinic

/**
 * A package row of a service; the list shows only the doctor's name.
 */
data class ServicesPackages(
    val doctor_name: String? = ""
)
