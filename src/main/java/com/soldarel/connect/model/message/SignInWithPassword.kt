/*
 * Holds a password sign-in reply; every field defaults to empty text.
 */
package com.soldarel.connect.model.message

data class SignInWithPassword(
    val kind:String="",
    val localId:String="",
    val email:String="",
    val idToken:String="",
    val refreshToken:String="",
)
