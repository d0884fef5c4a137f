/*
 * Describes another doctor with a name, an image, a nested Resource, and availability and activity
 * flags, and passes it through a Parcel. writeToParcel and the parcel constructor must handle all
 * seven fields in the same order, or every later read shifts.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class OtherDoctor(
        val name: String? = "",
        val profile_image: String? = "",
        val resource: Resource? = Resource(),
        val resource_id: String? = "",
        val is_available_for_day: Boolean? = false,
        val gender: String? = "",
        val is_active: Boolean? = false,
) : Parcelable {
    // Nullable values are preceded by a presence flag
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) Resource.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings go straight to writeString, which carries null itself and needs no marker.
        parcel.writeString(name)
        parcel.writeString(profile_image)
        val resource = resource
        if (resource != null) {
            parcel.writeInt(1)
            // Resource writes itself inline after the marker. Resource.CREATOR must read exactly
            // those bytes, or gender and the flags after it would be misread.
            resource.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(resource_id)
        val is_available_for_day = is_available_for_day
        if (is_available_for_day != null) {
            parcel.writeInt(1)
            // A Boolean takes two ints: true writes 1 then 1, false writes 1 then 0, and null
            // writes a single 0.
            parcel.writeInt(if (is_available_for_day) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(gender)
        val is_active = is_active
        if (is_active != null) {
            // Uses the same two-int scheme as is_available_for_day. This is the last value read,
            // so a mismatch here only affects this field.
            parcel.writeInt(1)
            parcel.writeInt(if (is_active) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtherDoctor> {
        override fun createFromParcel(parcel: Parcel): OtherDoctor {
            return OtherDoctor(parcel)
        }

        override fun newArray(size: Int): Array<OtherDoctor?> {
            return arrayOfNulls(size)
        }
    }
}
