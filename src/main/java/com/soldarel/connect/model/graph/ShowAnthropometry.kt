/*
 * Pairs a type string with an optional list of Anthropometry entries and carries both through an
 * Android Parcel. Each entry is written with Anthropometry's own writeToParcel and read back
 * through Anthropometry.CREATOR.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

data class ShowAnthropometry(
        var type: String? = null,
        var list: List<Anthropometry>? = null
): Parcelable {
    // The list is stored as a presence flag, then its size, then each element
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // The size is read only after a nonzero flag. For example, flag 1 and size 3 reads
                // three Anthropometry records, and size 0 yields an empty list instead of null.
                val size = parcel.readInt()
                val items = ArrayList<Anthropometry>(size)
                repeat(size) {
                    items.add(Anthropometry.CREATOR.createFromParcel(parcel))
                }
                items
            } else {
                null
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // Copying the var into a local lets the null check smart-cast, since the property could
        // otherwise change between the check and its use.
        val list = this.list
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (anthropometry in list) {
                anthropometry.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShowAnthropometry> {
            override fun createFromParcel(parcel: Parcel): ShowAnthropometry {
                return ShowAnthropometry(parcel)
            }

            override fun newArray(size: Int): Array<ShowAnthropometry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
