/*
 * Maps a parent record from JSON by its Gson field names and makes it Parcelable. writeToParcel
 * and the parcel constructor walk all thirteen fields in declaration order. Strings go through
 * writeString and readString, which carry null themselves. Each nullable Boolean and the nested
 * User is preceded by an int presence flag. Any added, removed or reordered field needs the same
 * change in both places, or every later read lands on the wrong bytes.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Parent(
    @SerializedName("created_at")
    val created_at: String? = "",
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("is_member")
    val is_member: Boolean? = false,
    @SerializedName("is_primary")
    val is_primary: String? = "",
    @SerializedName("is_single_parent")
    val is_single_parent: Boolean? = false,
    @SerializedName("preferred_language")
    val preferred_language: String? = "",
    @SerializedName("receive_email")
    val receive_email: Boolean? = false,
    @SerializedName("receive_sms")
    val receive_sms: Boolean? = false,
    @SerializedName("registered_by")
    val registered_by: String? = "",
    @SerializedName("spouse_id")
    val spouse_id: String? = "",
    @SerializedName("updated_at")
    val updated_at: String? = "",
    @SerializedName("user")
    val user: User? = User(),
    @SerializedName("uuid")
    val uuid: String? = ""
) : Parcelable {
    // Nullable values are read as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(created_at)
        parcel.writeString(id)
        // The presence-flag pattern works like this: true writes 1 then 1, false writes 1 then 0,
        // and null writes only 0. The reader takes a second int only after a non-zero flag, so
        // writing nothing more for null keeps the following fields aligned.
        if (is_member != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (is_member) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(is_primary)
        if (is_single_parent != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (is_single_parent) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(preferred_language)
        if (receive_email != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (receive_email) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (receive_sms != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (receive_sms) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(registered_by)
        parcel.writeString(spouse_id)
        parcel.writeString(updated_at)
        // The nested User is flagged like the Booleans. On a 1, the reader hands the parcel to
        // User.CREATOR, which consumes exactly the one string User writes, so uuid is then read
        // from the right position.
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(uuid)
    }

    /**
     * Zero means none of the written values are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Parent> {
        override fun createFromParcel(parcel: Parcel): Parent {
            return Parent(parcel)
        }

        override fun newArray(size: Int): Array<Parent?> {
            return arrayOfNulls(size)
        }
    }
}
