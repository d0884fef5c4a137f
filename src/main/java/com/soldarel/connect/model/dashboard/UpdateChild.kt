/*
 * Holds only a firebase_id, serialized by Gson for a child update.
 */
package com.soldarel.connect.model.dashboard

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateChild(
    @SerializedName("firebase_id")
    val firebase_id : String? = ""
)
