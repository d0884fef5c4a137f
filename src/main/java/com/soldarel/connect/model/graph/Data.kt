/*
 * Holds a name with a list of string values, and parcels them as the name followed by the list.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

data class Data(
    val name: String? = "",
    val values: List<String>? = emptyList(),
):Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList()
    ) {
    }

    /**
     * writeStringList stores the list size first, or -1 for null, and createStringArrayList reads
     * that size back, so a null list returns as null and an empty list as empty.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringList(values)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            return Data(parcel)
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }

}
