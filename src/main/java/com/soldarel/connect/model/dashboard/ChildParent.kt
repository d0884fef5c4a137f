/*
 * Holds one parent or guardian record linked to a child and makes it Parcelable. The seven string
 * fields are written and read back in one fixed order, so writeToParcel and the Parcel constructor
 * must always change together.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

data class ChildParent(
    val child_id : String? = "",
    val parent_id: String?  = "",
    val relation: String?  = "",
    val name: String?  = "",
    val mobile: String?  = "",
    val email: String?  = "",
    val profile_image: String?  = ""
) : Parcelable {
    /**
     * Reads the strings by position, child_id first and profile_image last; a value written as
     * null reads back as null, not the empty-string default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),

        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(child_id)
        parcel.writeString(parent_id)
        parcel.writeString(relation)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(email)
        parcel.writeString(profile_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR by name when unparcelling; newArray returns a null-filled array
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ChildParent> {
        override fun createFromParcel(parcel: Parcel): ChildParent {
            return ChildParent(parcel)
        }

        override fun newArray(size: Int): Array<ChildParent?> {
            return arrayOfNulls(size)
        }
    }
}
