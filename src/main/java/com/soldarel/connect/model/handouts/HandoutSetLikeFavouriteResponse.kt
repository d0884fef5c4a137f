/*
 * Carries a message and an optional nested HandoutFlags through a Parcel. After the message string
 * comes a presence int. When that int is 1, the HandoutFlags' own ints follow inline, written by
 * its writeToParcel and read back by HandoutFlags.CREATOR.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcel
import android.os.Parcelable

data class HandoutSetLikeFavouriteResponse(
    val message: String? = "",
    val handout: HandoutFlags? = HandoutFlags()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let {
            // If favourite is true and liked is null, the ints after the presence 1 are 1,1,0.
            HandoutFlags.CREATOR.createFromParcel(parcel)
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        if (handout != null) {
            parcel.writeInt(1)
            handout.writeToParcel(parcel, 0)
        } else {
            // Only the presence 0 is written, so no flag ints follow.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandoutSetLikeFavouriteResponse> {
        override fun createFromParcel(parcel: Parcel): HandoutSetLikeFavouriteResponse {
            return HandoutSetLikeFavouriteResponse(parcel)
        }

        override fun newArray(size: Int): Array<HandoutSetLikeFavouriteResponse?> {
            return arrayOfNulls(size)
        }
    }
}
