/*
 * Carries one appointment timeslot's four strings as a Parcelable, with writeToParcel and the
 * Parcel constructor using the same field order and CREATOR rebuilding instances.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcel
import android.os.Parcelable

data class AppointmentTimeslot(
    val clinic_id: String? = "",
    val end_time: String? = "",
    val schedule: String? = "",
    val start_time: String? = ""

) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The order is clinic_id, end_time, schedule, start_time, and the Parcel constructor reads
     * them back by position; writeString accepts null, so null fields round-trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clinic_id)
        parcel.writeString(end_time)
        parcel.writeString(schedule)
        parcel.writeString(start_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppointmentTimeslot> {
        override fun createFromParcel(parcel: Parcel): AppointmentTimeslot {
            return AppointmentTimeslot(parcel)
        }

        override fun newArray(size: Int): Array<AppointmentTimeslot?> {
            return arrayOfNulls(size)
        }
    }
}
