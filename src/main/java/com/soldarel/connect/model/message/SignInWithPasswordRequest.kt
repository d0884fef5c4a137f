/*
 * Carries email and password for sign-in; returnSecureToken defaults to true.
 */
package com.soldarel.connect.model.message

data class SignInWithPasswordRequest(
    var email: String = "",
    var password: String = "",
    var returnSecureToken: Boolean = true,
)
