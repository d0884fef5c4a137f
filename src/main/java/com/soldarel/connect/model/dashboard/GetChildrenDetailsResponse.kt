/*
 * Maps a response carrying a message and a ChildrenData payload from JSON through Gson, and makes
 * it Parcelable by writing the message string followed by the payload's own fields.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetChildrenDetailsResponse(
    @SerializedName("message")
    val message: String = "",
    @SerializedName("data")
    val data: ChildrenData = ChildrenData()
) : Parcelable {
    /**
     * The `!!` holds for parcels written by writeToParcel: message is non-nullable, so the string
     * written there is never null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ChildrenData.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        // No presence flag is written because data is non-nullable, so ChildrenData.CREATOR reads
        // its fields straight after the message string, in this same order.
        data.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetChildrenDetailsResponse> {
        override fun createFromParcel(parcel: Parcel): GetChildrenDetailsResponse {
            return GetChildrenDetailsResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetChildrenDetailsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
