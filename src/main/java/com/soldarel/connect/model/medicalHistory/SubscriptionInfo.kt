/*
 * Holds a child's membership period and implements Parcelable by hand. The parcel constructor
 * reads the joining date first and the expiry date second, matching writeToParcel.
 */
package com.soldarel.connect.model.medicalHistory

import android.os.Parcel
import android.os.Parcelable

/**
 * A child's membership period (UTC dates).
 */
data class SubscriptionInfo(
    val joining_date: String? = "",
    val expiry_date: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Both fields are strings, so writing them in the wrong order would silently swap joining and
     * expiry dates.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(joining_date)
        parcel.writeString(expiry_date)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubscriptionInfo> {
        override fun createFromParcel(parcel: Parcel): SubscriptionInfo = SubscriptionInfo(parcel)
        override fun newArray(size: Int): Array<SubscriptionInfo?> = arrayOfNulls(size)
    }
}
