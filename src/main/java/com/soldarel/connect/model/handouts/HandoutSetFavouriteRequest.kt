/*
 * Pairs a child id with a nullable favourite flag so both can pass through a Parcel. The
 * constructor reads the string first, then the presence int and the value int, in the same order
 * writeToParcel emits them.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcel
import android.os.Parcelable

class HandoutSetFavouriteRequest(
    val child_id: String? = "",
    val mark_as_favourite: Boolean? = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(child_id)
        // Nullable boolean: presence flag, then value
        if (mark_as_favourite != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (mark_as_favourite) 1 else 0)
        } else {
            // Null writes only the presence 0.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandoutSetFavouriteRequest> {
        override fun createFromParcel(parcel: Parcel): HandoutSetFavouriteRequest {
            return HandoutSetFavouriteRequest(parcel)
        }

        override fun newArray(size: Int): Array<HandoutSetFavouriteRequest?> {
            return arrayOfNulls(size)
        }
    }
}
