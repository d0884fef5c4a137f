/*
 * Wraps an optional list of invoices so it can be passed in a Parcel. writeToParcel emits a
 * presence flag, then the count and each invoice, and the parcel constructor reads them back in
 * the same order.
 */
package com.soldarel.connect.model.medicalHistory

import android.os.Parcel
import android.os.Parcelable

data class GetMedicalHistoryInvoice(
    val data: ArrayList<Invoice>? = arrayListOf(),
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { flag ->
            if (flag != 0) {
                val size = parcel.readInt()
                ArrayList<Invoice>(size).apply {
                    repeat(size) {
                        add(Invoice.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                // Flag 0 means the list was null when written, as opposed to flag 1 with count 0,
                // which restores an empty list.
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
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator that Android uses to rebuild instances, delegating to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<GetMedicalHistoryInvoice> {
        override fun createFromParcel(parcel: Parcel): GetMedicalHistoryInvoice {
            return GetMedicalHistoryInvoice(parcel)
        }

        override fun newArray(size: Int): Array<GetMedicalHistoryInvoice?> {
            return arrayOfNulls(size)
        }
    }
}
