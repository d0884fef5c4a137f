/*
 * Wraps an UpdateChild under the JSON key "child", defaulting to an empty UpdateChild.
 */
package com.soldarel.connect.model.dashboard

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateChildRequest(
    @SerializedName("child")
    val child : UpdateChild? = UpdateChild()
)
