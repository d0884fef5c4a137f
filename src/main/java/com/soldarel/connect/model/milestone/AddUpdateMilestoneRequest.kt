/*
 * Wraps one optional MilestoneRequest so it can be passed through an Android Parcel.
 */
package com.soldarel.connect.model.milestone

import android.os.Parcel
import android.os.Parcelable

data class AddUpdateMilestoneRequest(
    val milestone: MilestoneRequest? = MilestoneRequest()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int flag marks presence: 1 followed by the nested fields, or 0 alone for null.
        if (milestone != null) {
            parcel.writeInt(1)
            milestone.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddUpdateMilestoneRequest> {
        override fun createFromParcel(parcel: Parcel): AddUpdateMilestoneRequest {

            // Reads the flag written by writeToParcel; any nonzero value means MilestoneRequest
            // fields follow in the parcel.
            return AddUpdateMilestoneRequest(
                if (parcel.readInt() != 0) MilestoneRequest.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<AddUpdateMilestoneRequest?> {
            return arrayOfNulls(size)
        }
    }
}
