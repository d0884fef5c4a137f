/*
 * Carries only the favourite and liked flags through a Parcel, and either flag may be null. It
 * uses the same encoding as HandoutData: a presence int, followed by a value int only when the
 * flag is non-null. The constructor must read the two pairs in the order writeToParcel writes
 * them.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcel
import android.os.Parcelable

class HandoutFlags(
    val mark_as_favourite: Boolean? = false,
    val mark_as_liked: Boolean? = false,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable booleans: presence flag, then value
        if (mark_as_favourite != null) {
            parcel.writeInt(1)
            // The smart cast works directly here because the property is a val.
            parcel.writeInt(if (mark_as_favourite) 1 else 0)
        } else {
            // Null costs one int, so a fully null object parcels as just 0,0.
            parcel.writeInt(0)
        }
        if (mark_as_liked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (mark_as_liked) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandoutFlags> {
        override fun createFromParcel(parcel: Parcel): HandoutFlags {
            return HandoutFlags(parcel)
        }

        override fun newArray(size: Int): Array<HandoutFlags?> {
            return arrayOfNulls(size)
        }
    }
}
