/*
 * Groups a doctor's contact fields; each is nullable and defaults to null.
 */
package com.soldarel.connect.model.doctor

data class DoctorContact(
    val mobile: String? = null,
    val landline: String? = null,
    val email: String? = null
)
