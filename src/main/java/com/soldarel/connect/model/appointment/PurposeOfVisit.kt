/*
 * Holds one visit purpose and flattens it into an Android Parcel. CREATOR rebuilds it by reading
 * fields in the same order that writeToParcel wrote them.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class PurposeOfVisit (
        var id          : Int?     = null,
        var name        : String?  = null,
        var is_selected : Boolean? = null
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Int goes out as a presence flag followed by the value: id = 5 writes 1, 5,
        // while null writes only 0, so the reader takes a second int only after a nonzero flag.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        if (is_selected != null) {
            parcel.writeInt(1)
            // The boolean uses the same flag and is stored as 1 or 0.
            parcel.writeInt(if (is_selected!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString():String{
        // A null name shows as an empty string rather than the text "null".
        return name ?: ""
    }

    companion object CREATOR : Parcelable.Creator<PurposeOfVisit> {
        override fun createFromParcel(parcel: Parcel): PurposeOfVisit {
            return PurposeOfVisit(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<PurposeOfVisit?> {
            return arrayOfNulls(size)
        }
    }
}
