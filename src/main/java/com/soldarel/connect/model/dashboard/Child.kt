package com.soldarel.connect.model.dashboard

/**
 * A patient as sent when adding one (dob in UTC) and as listed in the change-mobile answer.
 */
data class Child(
    val dob: String? = "",
    val gender: String? = "",
    val name: String? = "",
    val profile_image: String? = "",
    val relation: String? = "",
    val mobile: String? = ""
)
