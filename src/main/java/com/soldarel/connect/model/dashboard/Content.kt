/*
 * Parcels a single non-null string. Because data is a non-null String, writeToParcel never writes
 * null, and the reading constructor asserts this with !!, throwing if the slot held null.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

data class Content(val data:String) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(data)
    }
    override fun describeContents(): Int {  return 0  }

    companion object CREATOR : Parcelable.Creator<Content> {
        override fun createFromParcel(parcel: Parcel): Content { return Content(parcel)  }

        override fun newArray(size: Int): Array<Content?> {  return arrayOfNulls(size)   }
    }
}
