/*
 * Pairs a Data payload with a message, and parcels the payload's written form followed by the
 * message string.
 */
package com.soldarel.connect.model.user

import android.os.Parcel
import android.os.Parcelable

data class SignInOtpResponse(
    val data: com.soldarel.connect.model.user.Data = Data(),
    val message: String = ""
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The data is written inline, without a class name header
        data.writeToParcel(parcel, 0)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignInOtpResponse> {
        override fun createFromParcel(parcel: Parcel): SignInOtpResponse {
            // Data is read first through its parcelize creator from the current position, then the
            // message; the !! throws if that string is null, and writeToParcel cannot write a null
            // there because message is non-null.
            return SignInOtpResponse(
                kotlinx.parcelize.parcelableCreator<Data>().createFromParcel(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SignInOtpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
