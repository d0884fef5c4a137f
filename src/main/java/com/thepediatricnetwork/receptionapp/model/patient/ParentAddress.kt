package com.thepediatricnetwork.receptionapp.model.patient

import android.os.Parcel
import android.os.Parcelable

/**
 * A parent's postal address, written inline by com.soldarel.connect.model.patient.Parent and read
 * back through CREATOR.
 */
data class ParentAddress(
    var address: String? = null,
    var area: String? = null,
    var city: String? = null,
    var postal_code: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(area)
        parcel.writeString(city)
        parcel.writeString(postal_code)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ParentAddress> {
        override fun createFromParcel(parcel: Parcel): ParentAddress = ParentAddress(parcel)
        override fun newArray(size: Int): Array<ParentAddress?> = arrayOfNulls(size)
    }
}
