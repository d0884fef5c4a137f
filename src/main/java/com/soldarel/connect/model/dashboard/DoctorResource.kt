/*
 * Parcels a doctor's professional details: a nullable Long id behind a presence flag, two strings,
 * then two string lists, in the same order the Parcel constructor reads them back.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

data class DoctorResource(val id : Long? = 0,
                          val registration_no: String? = "",
                          val specialization: String? = "",
                          var qualifications: List<String>? = arrayListOf(),
                          var education_ary: List<String>? = arrayListOf()) : Parcelable {

    // The id is preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(if (parcel.readInt() != 0) parcel.readLong() else null, parcel.readString(), parcel.readString(), parcel.createStringArrayList(), parcel.createStringArrayList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag is needed because a primitive Long slot cannot hold null; for example, id 42
        // writes 1 then 42, and a null id writes only 0.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(registration_no)
        parcel.writeString(specialization)
        // writeStringList pairs with createStringArrayList on the read side, so a null list reads
        // back as null.
        parcel.writeStringList(qualifications)
        parcel.writeStringList(education_ary)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DoctorResource> {
        override fun createFromParcel(parcel: Parcel): DoctorResource { return DoctorResource(parcel) }

        override fun newArray(size: Int): Array<DoctorResource?> {  return arrayOfNulls(size)   }
    }


}
