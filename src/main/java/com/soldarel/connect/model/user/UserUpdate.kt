/*
 * Holds profile fields as nullable strings, each defaulting to an empty string rather than null.
 */
package com.soldarel.connect.model.user

data class UserUpdate(

    var name: String? = "",
    var profile_image: String? = "",
    var email: String? = "",
    var gender: String? = "",
    var dob: String? = ""
)
