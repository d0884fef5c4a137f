package com.thepediatricnetwork.receptionapp.model.patient

import android.os.Parcel
import android.os.Parcelable

/**
 * The user account of a parent, written inline by com.soldarel.connect.model.patient.Parent and
 * read back through CREATOR.
 */
data class ParentUser(
    var id: String? = null,
    var username: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(username)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ParentUser> {
        override fun createFromParcel(parcel: Parcel): ParentUser = ParentUser(parcel)
        override fun newArray(size: Int): Array<ParentUser?> = arrayOfNulls(size)
    }
}
