/*
 * Wraps a UserUpdate under the JSON key "user" for Gson, defaulting to a freshly constructed
 * UserUpdate().
 */
package com.soldarel.connect.model.dashboard

import androidx.annotation.Keep
import com.soldarel.connect.model.user.UserUpdate
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateUserProfile(
    @SerializedName("user")
    val user: UserUpdate? = UserUpdate()
)
