/*
 * The server's answer listing the clinic's services, each with its doctors and banners.
 */
package com.soldarel.connect.model.clinic

data class ClinicsServicesResponse(
    val clinic_services: List<ClinicsServices>? = listOf()
)
