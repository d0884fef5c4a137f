/*
 * Parcelable wrapper for a String-to-String states map, empty by default.
 */
package com.soldarel.connect.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddressStatesResponse(
    val states: HashMap<String, String> = hashMapOf()
) : Parcelable
