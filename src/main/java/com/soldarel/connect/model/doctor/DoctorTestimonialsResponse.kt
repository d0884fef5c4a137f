/*
 * Wraps a nullable list of DoctorTestimonials, which defaults to null rather than to an empty
 * list.
 */
package com.soldarel.connect.model.doctor

data class DoctorTestimonialsResponse(
    val result: ArrayList<DoctorTestimonials>? = null
)
