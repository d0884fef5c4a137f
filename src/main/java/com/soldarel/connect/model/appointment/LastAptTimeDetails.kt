/*
 * Holds an optional message and time for evening and for morning, and lets Android pass the four
 * strings in a Parcel. The parcel constructor reads them back in the order writeToParcel writes
 * them.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class LastAptTimeDetails(
    val last_apt_eve_msg: String? = "",
    val last_apt_eve_time: String? = "",
    val last_apt_morn_msg: String? = "",
    val last_apt_morn_time: String? = ""
) : Parcelable {

    /**
     * Reads are positional, so reordering here or in writeToParcel would swap fields. A null that
     * was written comes back null, not as the empty-string default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(last_apt_eve_msg)
        parcel.writeString(last_apt_eve_time)
        parcel.writeString(last_apt_morn_msg)
        parcel.writeString(last_apt_morn_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when rebuilding single instances or arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LastAptTimeDetails> {
        override fun createFromParcel(parcel: Parcel): LastAptTimeDetails {
            return LastAptTimeDetails(parcel)
        }

        override fun newArray(size: Int): Array<LastAptTimeDetails?> {
            return arrayOfNulls(size)
        }
    }
}
