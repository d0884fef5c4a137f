/*
 * Parcelable wrapper for a String-to-String countries map, empty when not given.
 */
package com.soldarel.connect.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddressCountriesResponse(
    val countries: HashMap<String, String> = hashMapOf()
) : Parcelable
