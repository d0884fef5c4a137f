/*
 * Holds one invoice of a child and implements Parcelable by hand. The parcel constructor reads the
 * three strings back in exactly the order writeToParcel wrote them.
 */
package com.soldarel.connect.model.medicalHistory

import android.os.Parcel
import android.os.Parcelable

/**
 * One invoice of a child: its date and the invoice file (image or PDF).
 */
data class Invoice(
    val id: String? = "",
    val invoice_date: String? = "",
    val file: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The order is id, date, then file. All three are strings, so swapping two writes would
     * silently swap their values on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(invoice_date)
        parcel.writeString(file)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Invoice> {
        override fun createFromParcel(parcel: Parcel): Invoice = Invoice(parcel)
        override fun newArray(size: Int): Array<Invoice?> = arrayOfNulls(size)
    }
}
