package com.soldarel.connect.imagepicker.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * One picked image: its id at the provider, its display name and the path of a readable local file.
 */
@Parcelize
data class Image(
    var id: Long,
    var name: String,
    var path: String
) : Parcelable
