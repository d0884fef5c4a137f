/*
 * Holds one dashboard activity's payload, meaning nested appointment, child, clinic, doctor and
 * handout objects plus twelve optional strings, and passes it between Android components as a
 * Parcel. writeToParcel and the Parcel constructor share one layout: the five nested objects in
 * declaration order, each behind a presence int, then the strings in declaration order.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.handouts.HandoutData

/**
 * Built from code, every property defaults to an empty object or empty string, but the Parcel
 * constructor can yield null for any of them.
 */
data class Content (

    val appointment: AppointmentTimeslot? = AppointmentTimeslot(),
    var child: ChildDashboard?=ChildDashboard(),
    val clinic: ClinicDashboard?= ClinicDashboard(),
    var doctor: DoctorDashboard?=DoctorDashboard(),
    val handout: HandoutData?=HandoutData(),
    var id: String? = "",
    var name: String? = "",
    var file: String? = "",
    var invoice_file: String? = "",
    var slug: String? = "",
    var handout_type: String? = "",
    var shareable_link: String? = "",
    var banner: String? = "",
    var handout_id: String? = "",
    var gender: String? = "",
    var relationship: String? = "" ,
    var profile_image: String? = ""

):Parcelable{
    /**
     * Reads exactly in writeToParcel's order; a zero flag means null and skips the creator, and
     * the strings are positional, so reordering properties on one side only swaps fields silently.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0)
            AppointmentTimeslot.CREATOR.createFromParcel(parcel)
        else null,
        if (parcel.readInt() != 0)
            ChildDashboard.CREATOR.createFromParcel(parcel)
        else null,
        if (parcel.readInt() != 0)
            ClinicDashboard.CREATOR.createFromParcel(parcel)
        else null,
        if (parcel.readInt() != 0)
            kotlinx.parcelize.parcelableCreator<DoctorDashboard>().createFromParcel(parcel)
        else null,
        if (parcel.readInt() != 0)
            HandoutData.CREATOR.createFromParcel(parcel)
        else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    ) {
    }

    /**
     * A null nested object costs a single 0 int; nested writes always pass flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (appointment != null) {
            parcel.writeInt(1)
            appointment!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (child != null) {
            parcel.writeInt(1)
            // The !! follows the null check because child is a var, which Kotlin does not
            // smart-cast.
            child!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (clinic != null) {
            parcel.writeInt(1)
            clinic!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (doctor != null) {
            parcel.writeInt(1)
            doctor!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (handout != null) {
            parcel.writeInt(1)
            handout!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null and readString returns it, so null strings survive the round
        // trip.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(file)
        parcel.writeString(invoice_file)
        parcel.writeString(slug)
        parcel.writeString(handout_type)
        parcel.writeString(shareable_link)
        parcel.writeString(banner)
        parcel.writeString(handout_id)
        parcel.writeString(gender)
        parcel.writeString(relationship)
        parcel.writeString(profile_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR to rebuild Content, also when it is nested inside other
     * parcels.
     */
    companion object CREATOR : Parcelable.Creator<Content> {
        override fun createFromParcel(parcel: Parcel): Content {
            return Content(parcel)
        }

        override fun newArray(size: Int): Array<Content?> {
            return arrayOfNulls(size)
        }
    }
}
