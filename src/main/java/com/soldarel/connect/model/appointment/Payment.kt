/*
 * Holds a payment's amount, order id and id as mutable nullable strings, and parcels them as three
 * strings in declaration order.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class Payment(
        var amount: String? = "",
        var order_id: String? = "",
        var id: String? = "",
) : Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them. A null that was written
     * stays null instead of becoming the empty default.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(order_id)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Payment> {
        override fun createFromParcel(parcel: Parcel): Payment {
            return Payment(parcel)
        }

        override fun newArray(size: Int): Array<Payment?> {
            return arrayOfNulls(size)
        }
    }
}
