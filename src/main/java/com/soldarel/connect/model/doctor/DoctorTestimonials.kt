/*
 * Name and description pair for one testimonial, both nullable with null defaults.
 */
package com.soldarel.connect.model.doctor

data class DoctorTestimonials(
    val name: String? = null,
    val description: String? = null
)
