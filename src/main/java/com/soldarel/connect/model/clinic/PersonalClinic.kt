/*
 * Holds a clinic's id, name, email and mobile as nullable strings and makes the class Parcelable,
 * so it can be passed between Android components in a Parcel.
 */
package com.soldarel.connect.model.clinic

import android.os.Parcel
import android.os.Parcelable

data class PersonalClinic(var id: String? = "", var name: String? = "", var email: String? = "", var mobile: String? = ""):Parcelable {
    /**
     * Reads the four strings in the same order that writeToParcel writes them. Reordering either
     * side would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersonalClinic> {
        override fun createFromParcel(parcel: Parcel): PersonalClinic {
            return PersonalClinic(parcel)
        }

        override fun newArray(size: Int): Array<PersonalClinic?> {
            return arrayOfNulls(size)
        }
    }
}
