/*
 * Holds a user's profile fields and writes them to a Parcel as seven strings followed by the
 * integer country code, which are read back in the same order.
 */
package com.soldarel.connect.model.user

import android.os.Parcel
import android.os.Parcelable

data class User(
    val name: String = "",
    val mobile: String = "",
    val preferred_language: String = "",
    val profile_image: String = "",
    val email: String = "",
    val gender: String = "",
    val dob: String = "",
    val country_code: Int = 0
):Parcelable {

    /**
     * Every string field is non-null, so each value written is a real string and the reader's !!
     * checks hold.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(preferred_language)
        parcel.writeString(profile_image)
        parcel.writeString(email)
        parcel.writeString(gender)
        parcel.writeString(dob)
        parcel.writeInt(country_code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            // Each read takes the next slot in write order, so swapping two lines would quietly
            // exchange fields such as email and gender, and a null string throws
            // NullPointerException.
            return User(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
