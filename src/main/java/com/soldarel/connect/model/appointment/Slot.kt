/*
 * Represents a schedule slot with its start time, end time and availability. It passes through an
 * Android Parcel by writing four fields that createFromParcel reads back in the same order.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class Slot(
        val available : Boolean? = false,
        val end_time  : String?  = "",
        val schedule  : String?  = "",
        val start_time: String?  = ""
):Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // available is nullable, so it carries a presence flag: null writes just 0, while
                // a value writes 1 followed by 1 for true or 0 for false.
                if (available != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(if (available!!) 1 else 0)
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeString(end_time)
                parcel.writeString(schedule)
                parcel.writeString(start_time)
        }

        override fun describeContents(): Int {
                // Zero means the parcel carries no file descriptors.
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Slot> {
                override fun createFromParcel(parcel: Parcel): Slot {
                        return Slot(
                                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString()
                        )
                }

                override fun newArray(size: Int): Array<Slot?> {
                        return arrayOfNulls(size)
                }
        }
}
