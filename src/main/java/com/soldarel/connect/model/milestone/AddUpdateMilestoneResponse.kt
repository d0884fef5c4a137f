/*
 * Parcels a reply holding a message string and an optional MilestoneData, writing and reading the
 * fields in the same order.
 */
package com.soldarel.connect.model.milestone

import android.os.Parcel
import android.os.Parcelable

data class AddUpdateMilestoneResponse(
    val message: String? = "",
    val child_milestone: MilestoneData? =MilestoneData()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        // The milestone is prefixed by a 1 or 0 presence flag, so a null milestone round-trips as
        // null rather than a default MilestoneData.
        if (child_milestone != null) {
            parcel.writeInt(1)
            child_milestone.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddUpdateMilestoneResponse> {
        override fun createFromParcel(parcel: Parcel): AddUpdateMilestoneResponse {
            // The message must be read before the flag to match the write order.
            return AddUpdateMilestoneResponse(
                parcel.readString(), if (parcel.readInt() != 0) MilestoneData.CREATOR.createFromParcel(
                    parcel
                ) else null
            )
        }

        override fun newArray(size: Int): Array<AddUpdateMilestoneResponse?> {
            return arrayOfNulls(size)
        }
    }
}
