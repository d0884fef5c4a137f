/*
 * Carries a parent's contact details, address and linked user, and implements Parcelable by hand.
 * writeToParcel and CREATOR.createFromParcel must keep the exact same field order and flag layout,
 * or every later value is misread.
 */
package com.soldarel.connect.model.patient

import android.os.Parcel
import android.os.Parcelable
import com.thepediatricnetwork.receptionapp.model.patient.ParentAddress
import com.thepediatricnetwork.receptionapp.model.patient.ParentUser

data class Parent(
    var id: Int ?= null,
    var name: String ?= null,
    var preferred_language: String ?= null,
    var mobile: String ?= null,
    var email: String ?= null,
    var address_attributes: ParentAddress ?= null,
    var user: ParentUser ?= null,
): Parcelable {
    /**
     * Returning 0 reports that no special contents, such as file descriptors, are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable members are preceded by a 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: an id of 5 writes 1 then 5, while a null id writes only 0, which the reader
        // checks before reading a second int.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // Strings take no flag because writeString accepts null and readString returns it.
        parcel.writeString(name)
        parcel.writeString(preferred_language)
        parcel.writeString(mobile)
        parcel.writeString(email)
        address_attributes?.let {
            parcel.writeInt(1)
            // The nested object writes its fields inline, and the reader hands that same parcel
            // position to ParentAddress.CREATOR.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        user?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }
    companion object CREATOR : Parcelable.Creator<Parent> {
        override fun createFromParcel(parcel: Parcel): Parent {
            // Kotlin evaluates arguments left to right, so each read consumes the parcel in the
            // order writeToParcel wrote it.
            return Parent(
                if (parcel.readInt() == 0) null else {
                    parcel.readInt()
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    ParentAddress.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    ParentUser.CREATOR.createFromParcel(parcel)
                }
            )
        }

        /**
         * Every slot of the returned array starts null.
         */
        override fun newArray(size: Int): Array<Parent?> {
            return arrayOfNulls(size)
        }
    }
}
