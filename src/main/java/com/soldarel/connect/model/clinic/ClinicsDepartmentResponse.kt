/*
 * The server's answer listing the clinic's departments, each with its doctors and services.
 */
package com.soldarel.connect.model.clinic

data class ClinicsDepartmentResponse(
    val clinic_departments: List<ClinicsDepartment>? = listOf()
)
