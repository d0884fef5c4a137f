/*
 * Holds one user's account and profile record as nullable fields with non-null defaults, passable
 * between Android components as a Parcelable. Only dob, email, gender, name, profile_image and
 * consent_form_agree are var and can change after construction.
 */
package com.soldarel.connect.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcel writing and reading are generated from the constructor properties. A no-argument instance
 * gets empty strings, false, zero and an empty list, yet each field still accepts null.
 */
@Parcelize
data class Data(
    val api_key: String? = "",
    val auth_token: String? = "",
    val device_id: String? = "",
    var dob: String? = "",
    var email: String? = "",
    var gender: String? = "",
    val id: String? = "",
    val mobile: String? = "",
    var name: String? = "",
    val notification_token: String? = "",
    val os_type: String? = "",
    val password_instruction_text: String? = "",
    val password_reset_required: Boolean? = false,
    val preferred_languages: List<String>? = listOf(),
    val profile_complete: Boolean? = false,
    var profile_image: String? = "",
    val resource_id: String? = "",
    val resource_type: String? = "",
    val role_name: String? = "",
    val sign_in_count: Int? = 0,
    val terms_and_conditions: Boolean? = false,
    var consent_form_agree: Boolean? = false,
    val username: String? = ""
): Parcelable
