/*
 * Carries a parent's contact details and relation to a child, and moves them through an Android
 * Parcel as five strings written and read back in the same fixed order.
 */
package com.soldarel.connect.model.user

import android.os.Parcel
import android.os.Parcelable

data class ParentInfo(
    val name: String? = "",
    val email: String? = "",
    val mobile: String? = "",
    val profile_image: String? = "",
    val relationWithChild: String? = ""
) : Parcelable {

    /**
     * The write order must match createFromParcel field by field, and null values are written as
     * they are.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(profile_image)
        parcel.writeString(relationWithChild)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParentInfo> {
        override fun createFromParcel(parcel: Parcel): ParentInfo {
            // Reads are positional, so the constructor defaults never apply: a null that was
            // written comes back as null, not as an empty string.
            return ParentInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ParentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
