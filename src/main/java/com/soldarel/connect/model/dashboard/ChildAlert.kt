package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

/**
 * An alert recorded for a child. Written inline by Children and ChildData, read back through
 * CREATOR, so the read order must match writeToParcel.
 */
data class ChildAlert(
    val id: String? = "",
    val alert: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(alert)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChildAlert> {
        override fun createFromParcel(parcel: Parcel): ChildAlert = ChildAlert(parcel)
        override fun newArray(size: Int): Array<ChildAlert?> = arrayOfNulls(size)
    }
}
