/*
 * Holds the login, one-time code, device id, notification token and OS type for OTP sign-in, and
 * writes them to a Parcel as five strings in a fixed order.
 */
package com.soldarel.connect.model.user

import android.os.Parcel
import android.os.Parcelable

data class Session(
    val login: String? = "",
    val otp :String? = "",
    val device_id: String? = "",
    val notification_token :String? = "",
    val os_type :String? = "android"
):Parcelable {

    /**
     * The order must mirror createFromParcel, and SignInOtpRequest relies on this same layout
     * because it nests a Session inline.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(login)
        parcel.writeString(otp)
        parcel.writeString(device_id)
        parcel.writeString(notification_token)
        parcel.writeString(os_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Session> {
        override fun createFromParcel(parcel: Parcel): Session {
            // Values come only from the parcel, so os_type keeps whatever was written, not the
            // default.
            return Session(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Session?> {
            return arrayOfNulls(size)
        }
    }
}
