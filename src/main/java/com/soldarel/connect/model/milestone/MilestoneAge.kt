/*
 * Holds a milestone age as nullable count and type strings and parcels them in that order.
 */
package com.soldarel.connect.model.milestone

import android.os.Parcel
import android.os.Parcelable

data class MilestoneAge(
    val count: String? = "",
    val type: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(count)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MilestoneAge> {
        override fun createFromParcel(parcel: Parcel): MilestoneAge {
            // Arguments are evaluated left to right, so the first string read becomes count,
            // matching the write order.
            return MilestoneAge(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<MilestoneAge?> {
            return arrayOfNulls(size)
        }
    }
}
