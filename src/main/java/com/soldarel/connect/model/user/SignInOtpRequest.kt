/*
 * Wraps a Session as the OTP sign-in request and parcels it by handing off to Session's own write
 * and read methods.
 */
package com.soldarel.connect.model.user

import android.os.Parcel
import android.os.Parcelable

data class SignInOtpRequest (
    val session: Session = Session()
) :Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The session is written inline, without a class name header
        session.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignInOtpRequest> {
        override fun createFromParcel(parcel: Parcel): SignInOtpRequest {
            // Reads from the current position with no presence marker, matching the inline write,
            // so the session is never null here.
            return SignInOtpRequest(Session.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<SignInOtpRequest?> {
            return arrayOfNulls(size)
        }
    }
}
