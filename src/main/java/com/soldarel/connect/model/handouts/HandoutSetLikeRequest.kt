/*
 * Pairs a child id with a nullable liked flag for a Parcel, using the same layout as the favourite
 * request. It writes a string, then a presence int, and a value int only when the flag is present.
 * The constructor must keep this order.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcel
import android.os.Parcelable

class HandoutSetLikeRequest(
    val child_id: String? = "",
    val mark_as_liked: Boolean? = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(child_id)
        // Nullable boolean: presence flag, then value
        if (mark_as_liked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (mark_as_liked) 1 else 0)
        } else {
            // Null writes only the presence 0.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandoutSetLikeRequest> {
        override fun createFromParcel(parcel: Parcel): HandoutSetLikeRequest {
            return HandoutSetLikeRequest(parcel)
        }

        override fun newArray(size: Int): Array<HandoutSetLikeRequest?> {
            return arrayOfNulls(size)
        }
    }

}
