/*
 * Bundles two optional lists of HandoutData, favourites and child handouts, for a Parcel. Each
 * list is written as a presence int, then its size, then each element through HandoutData's own
 * writeToParcel. The constructor reverses this, calling HandoutData.CREATOR once per element. A
 * null list stays distinct from an empty one: null writes a single 0, while empty writes 1 then 0.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcel
import android.os.Parcelable

data class HandoutListingResponse(
    val favourites: List<HandoutData>? = null,
    val child_handouts: List<HandoutData>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let {
            val size = parcel.readInt()
            val arrayList = ArrayList<HandoutData>(size)
            var counter = size
            // Runs size times; with size 3 it reads three HandoutData records back to back, each
            // taking its own strings and flag ints, so the stream stays aligned only while the
            // record reader matches its writer.
            while (counter != 0) {
                arrayList.add(HandoutData.CREATOR.createFromParcel(parcel))
                counter--
            }
            return@let arrayList
        }, parcel.readInt().takeIf { it != 0 }?.let {
            val size = parcel.readInt()
            val arrayList = ArrayList<HandoutData>(size)
            var counter = size
            while (counter != 0) {
                arrayList.add(HandoutData.CREATOR.createFromParcel(parcel))
                counter--
            }
            return@let arrayList
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (favourites != null) {
            parcel.writeInt(1)
            parcel.writeInt(favourites.size)
            favourites.forEach {
                // Elements are written inline with no class name, so the reader must already know
                // they are HandoutData.
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (child_handouts != null) {
            parcel.writeInt(1)
            parcel.writeInt(child_handouts.size)
            child_handouts.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandoutListingResponse> {
        override fun createFromParcel(parcel: Parcel): HandoutListingResponse {
            return HandoutListingResponse(parcel)
        }

        override fun newArray(size: Int): Array<HandoutListingResponse?> {
            return arrayOfNulls(size)
        }
    }
}
