/*
 * Describes one day's consultation hours as morning and evening start and end strings, each
 * session with a nullable active flag, plus an id. Parcelable is implemented by hand, so
 * writeToParcel and createFromParcel must handle the fields in exactly the same order; the parcel
 * stores no field names.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class ConsultationTime(
    val day: String? = "",
    val evening_end_time: String? = "",
    val evening_start_time: String? = "",
    val id: String? = "",
    val is_active_evening: Boolean? = false,
    val is_active_morning: Boolean? = false,
    val morning_end_time: String? = "",
    val morning_start_time: String? = ""
) : Parcelable {

    /**
     * The write order is day, evening end, evening start, id, both flag pairs, morning end, then
     * morning start, and createFromParcel must match it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(day)
        parcel.writeString(evening_end_time)
        parcel.writeString(evening_start_time)
        parcel.writeString(id)
        // Nullable booleans: a presence flag followed by the value when present
        parcel.writeInt(if (is_active_evening != null) 1 else 0)

        if (is_active_evening != null) {
            parcel.writeInt(if (is_active_evening) 1 else 0)
        }
        parcel.writeInt(if (is_active_morning != null) 1 else 0)

        if (is_active_morning != null) {
            parcel.writeInt(if (is_active_morning) 1 else 0)
        }

        parcel.writeString(morning_end_time)
        parcel.writeString(morning_start_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConsultationTime> {
        override fun createFromParcel(parcel: Parcel): ConsultationTime {
            // The arguments are positional. For each flag, a presence int of 0 gives null;
            // otherwise the next int gives the value, so false is read back from 1 then 0.
            return ConsultationTime(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ConsultationTime?> {
            return arrayOfNulls(size)
        }
    }
}
