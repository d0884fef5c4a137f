/*
 * Wraps an optional list of Slot values and flattens it into a Parcel as a flag, a count and then
 * each slot's own parcel form. The parcel constructor reads these back in the same order.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class MorningEveningSlots(
    val slots: List<Slot>? = ArrayList()
) : Parcelable {

    // A leading flag tells whether the list is present, followed by its size and items
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            // Slot.CREATOR consumes each slot's bytes in turn, so Slot's read and write must match
            // exactly. With size 2, two consecutive slot records are read.
            ArrayList<Slot>(size).apply {
                repeat(size) { add(Slot.CREATOR.createFromParcel(parcel)) }
            }
        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy lets the null check and the loop use one value.
        val slots = slots
        if (slots != null) {
            parcel.writeInt(1)
            parcel.writeInt(slots.size)
            for (slot in slots) {
                slot.writeToParcel(parcel, 0)
            }
        } else {
            // A null list writes only the flag 0, so the reader restores null rather than an empty
            // list.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MorningEveningSlots> {
        override fun createFromParcel(parcel: Parcel): MorningEveningSlots {
            return MorningEveningSlots(parcel)
        }

        override fun newArray(size: Int): Array<MorningEveningSlots?> {
            return arrayOfNulls(size)
        }
    }
}
