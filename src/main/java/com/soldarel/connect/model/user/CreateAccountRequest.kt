/*
 * Parcelable signup request holding a User, a fresh User() by default, and a hashkey.
 */
package com.soldarel.connect.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CreateAccountRequest(
    val user: User = User(),
    val hashkey: String = ""
) : Parcelable
