/*
 * Represents one doctor returned by search, with profile fields, a nested DoctorResource and
 * active clinics, and makes it Parcelable by hand. writeToParcel writes five strings, then an int
 * presence flag before each remaining field, and the Parcel constructor reads the same sequence,
 * so writes and reads must keep the same order.
 */
package com.soldarel.connect.model.searchAndAddDoctor

import android.os.Parcel
import android.os.Parcelable

import com.soldarel.connect.model.appointment.GetClinicListResponse

/**
 * @property id String?
 * @property name String?
 * @property gender String?
 * @property profile_image String?
 * @property resource_id String?
 * @property is_active Boolean?
 * @property resource DoctorResource?
 * @property active_clinics List<GetClinicListResponse>?
 * @constructor
 */
data class SearchDoctorResponse(
    val id: String? = "",
    val name: String? = "",
    val gender: String? = "",
    val profile_image: String? = "",
    val resource_id: String? = "",
    val is_active: Boolean? = false,
    val resource: DoctorResource? = DoctorResource(),
    val active_clinics: List<GetClinicListResponse>? = ArrayList(),
) : Parcelable {
    /**
     * Mirrors writeToParcel step by step; each flag int is read first, and a 0 makes that field
     * null rather than its default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null },
        parcel.readInt()
            .let { if (it != 0) DoctorResource.createFromParcel(parcel) else null },
        parcel.readInt().let {
            if (it != 0) {
                // presence flag is followed by the element count
                val size = parcel.readInt()
                ArrayList<GetClinicListResponse>(size).apply {
                    // Counts down from the written size so exactly that many clinics are read; a
                    // size of 0 gives an empty list, not null.
                    var i = size
                    while (i != 0) {
                        add(kotlinx.parcelize.parcelableCreator<GetClinicListResponse>().createFromParcel(parcel))
                        i--
                    }
                }
            } else {
                null
            }
        },
    )

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(gender)
        parcel.writeString(profile_image)
        parcel.writeString(resource_id)
        // is_active takes two ints, a presence flag and then the value, so false is written as 1,
        // 0 and null as a single 0.
        if (is_active != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (is_active) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (resource != null) {
            parcel.writeInt(1)
            // The nested resource writes into the same parcel, so its fields sit between this flag
            // and the clinic block.
            resource.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (active_clinics != null) {
            parcel.writeInt(1)
            // The count comes before the elements so the reader knows how many clinics to read.
            parcel.writeInt(active_clinics.size)
            active_clinics.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SearchDoctorResponse> {
        override fun createFromParcel(parcel: Parcel): SearchDoctorResponse =
            SearchDoctorResponse(parcel)

        override fun newArray(size: Int): Array<SearchDoctorResponse?> =
            arrayOfNulls(size)
    }
}
