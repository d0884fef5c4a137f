/*
 * Groups a doctor's name, social and website fields with a nested DoctorContact and a list of
 * DoctorPictures; every field defaults to null.
 */
package com.soldarel.connect.model.doctor

data class DoctorDetails(
    val id: Int? = null,
    val name: String? = null,
    val facebook: String? = null,
    val instagram: String? = null,
    val linkedin: String? = null,
    val twitter: String? = null,
    val youtube_channel: String? = null,
    val website_url: String? = null,

    val contact: DoctorContact? = null,
    val pictures: ArrayList<DoctorPictures>? = null
)
