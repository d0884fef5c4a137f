/*
 * Pairs two optional LessThanFive objects with a unit string and makes the group Parcelable. Each
 * nested object is written through its own writeToParcel after a presence flag. The Parcel
 * constructor reads each one back through LessThanFive.CREATOR in the same order and then reads
 * the unit.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

data class ChartData(
    val less_than_five: LessThanFive? =  LessThanFive(),
    val greater_than_five:LessThanFive? =  LessThanFive(),
    val unit:String? = "",
):Parcelable {
    constructor(parcel: Parcel) : this(
        // Each nested object is preceded by a presence flag
        if (parcel.readInt() != 0) LessThanFive.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) LessThanFive.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    ) {
    }

    /**
     * For a null child, writing 0 with no body keeps the stream aligned, because the reader then
     * moves on to the next flag or to the unit string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (less_than_five != null) {
            parcel.writeInt(1)
            less_than_five.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (greater_than_five != null) {
            parcel.writeInt(1)
            greater_than_five.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(unit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChartData> {
        override fun createFromParcel(parcel: Parcel): ChartData {
            return ChartData(parcel)
        }

        override fun newArray(size: Int): Array<ChartData?> {
            return arrayOfNulls(size)
        }
    }

}
