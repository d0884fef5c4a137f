/*
 * Holds a brand's id and name and makes it Parcelable, writing and reading both strings in the
 * same fixed order.
 */
package com.soldarel.connect.model.vaccine

import android.os.Parcel
import android.os.Parcelable

data class Brand(
    val id: String? = "",
    val name: String? = ""
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    /**
     * VaccineItem calls this for each non-null brand, writing it inline, so the field order here
     * must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Brand> {
        override fun createFromParcel(parcel: Parcel) = Brand(parcel)

        override fun newArray(size: Int): Array<Brand?> = arrayOfNulls(size)
    }
}
