/*
 * Parcelable holder of the available_languages String map, which defaults to a new empty map.
 */
package com.soldarel.connect.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AvailableLanguagesResponse(
    val available_languages: HashMap<String, String> = hashMapOf()
) : Parcelable
