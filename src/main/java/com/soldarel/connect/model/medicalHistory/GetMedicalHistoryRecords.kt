/*
 * Holds two optional lists of history entries, data and certificates, and flattens them into a
 * Parcel one after the other. Each list is written as a presence flag followed by a count and its
 * entries, or as a single 0 when null. The parcel constructor reads data fully before
 * certificates, so the two blocks must keep this order in both methods.
 */
package com.soldarel.connect.model.medicalHistory

import android.os.Parcel
import android.os.Parcelable

data class GetMedicalHistoryRecords(
    val data: ArrayList<HistoryData>? = arrayListOf(),
    val certificates: ArrayList<HistoryData>? = arrayListOf(),
) : Parcelable {
    /**
     * Reads the data block first; for example, data holding two entries takes flag 1, count 2,
     * then both entries, and only after that does the certificates flag follow.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { flag ->
            if (flag != 0) {
                val size = parcel.readInt()
                ArrayList<HistoryData>(size).apply {
                    repeat(size) {
                        add(HistoryData.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let { flag ->
            if (flag != 0) {
                val size = parcel.readInt()
                ArrayList<HistoryData>(size).apply {
                    repeat(size) {
                        add(HistoryData.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        }
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (this.data != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.data.size)
            for (i in data.indices) {
                this.data[i].writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        // Uses the same layout as data: 1, the size and the entries, or a single 0 when null, so
        // that null and empty restore differently.
        if (this.certificates != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.certificates.size)
            for (i in certificates.indices) {
                this.certificates[i].writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
       return 0
    }

    /**
     * Creator that Android calls to rebuild instances from a Parcel and to size arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<GetMedicalHistoryRecords> {
        override fun createFromParcel(parcel: Parcel): GetMedicalHistoryRecords {
            return GetMedicalHistoryRecords(parcel)
        }

        override fun newArray(size: Int): Array<GetMedicalHistoryRecords?> {
            return arrayOfNulls(size)
        }
    }
}
