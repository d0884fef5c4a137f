package com.soldarel.connect.model.medicalHistory

import android.os.Parcel
import android.os.Parcelable

/**
 * One medical-history entry (prescription, record or certificate, told apart by record_type).
 * file_type is "Image", "Video" or anything else for a PDF. uploaded_by_user marks records the
 * parent uploaded (only those can be deleted). Read order in the parcel constructor must match
 * writeToParcel.
 */
data class HistoryData(
    val id: String? = "",
    val record_type: String? = "",
    val file_type: String? = "",
    val file: String? = "",
    val test_date: String? = "",
    val uploaded_by_user: Boolean? = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(record_type)
        parcel.writeString(file_type)
        parcel.writeString(file)
        parcel.writeString(test_date)
        // A presence flag first: true writes 1, 1; false writes 1, 0; null writes 0.
        uploaded_by_user?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HistoryData> {
        override fun createFromParcel(parcel: Parcel): HistoryData = HistoryData(parcel)
        override fun newArray(size: Int): Array<HistoryData?> = arrayOfNulls(size)
    }
}
