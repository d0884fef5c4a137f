/*
 * Carries one appointment's dashboard fields as a Parcelable for passing between Android
 * components. writeToParcel writes the fields in a fixed order, the Parcel constructor reads them
 * back in that same order, and CREATOR is what the framework calls to rebuild instances. Nullable
 * Long and Boolean fields travel as a presence int followed by the value, so null survives the
 * round trip.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcel
import android.os.Parcelable

data class AppointmentDashboard(
    val id: Long? = 0L,
    val status: String? = "",
    val uuid: String? = "",
    val purpose_of_visit: String? = "",
    val teleconsultation_payment_link: String? = "",
    val show_video_consultation_link: String? = "",
    val buy_consultation: Boolean? = false,
    val is_ios_doctor_app: Boolean? = false,
    val start_time: String? = "",
    val end_time: String? = ""
) : Parcelable {
    /**
     * Reads must mirror writeToParcel field for field; reordering one side without the other
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(status)
        parcel.writeString(uuid)
        parcel.writeString(purpose_of_visit)
        parcel.writeString(teleconsultation_payment_link)
        parcel.writeString(show_video_consultation_link)
        // For example, true writes 1 then 1, false writes 1 then 0, and null writes a lone 0 that
        // the reader turns back into null.
        if (buy_consultation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (buy_consultation) 1 else 0)
        }
        if (is_ios_doctor_app == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_ios_doctor_app) 1 else 0)
        }
        parcel.writeString(start_time)
        parcel.writeString(end_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppointmentDashboard> {
        override fun createFromParcel(parcel: Parcel): AppointmentDashboard {
            return AppointmentDashboard(parcel)
        }

        /**
         * The slots stay null until the framework fills them.
         */
        override fun newArray(size: Int): Array<AppointmentDashboard?> {
            return arrayOfNulls(size)
        }
    }
}
