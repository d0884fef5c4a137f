/*
 * Carries a doctor's specialization and education id list, and flattens it to and from an Android
 * Parcel by hand, with CREATOR rebuilding it through the Parcel constructor.
 */
package com.soldarel.connect.model.searchAndAddDoctor

import android.os.Parcel
import android.os.Parcelable

/**
 * @property specialization String?
 * @property education_ids List<String>?
 * @constructor
 */
data class DoctorResource(
    val specialization: String? = "",
    val education_ids: List<String>? = ArrayList(),
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; a null string or list written there
     * comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList(),
    )

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeString(specialization)
        parcel.writeStringList(education_ids)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DoctorResource> {
        override fun createFromParcel(parcel: Parcel): DoctorResource =
            DoctorResource(parcel)

        override fun newArray(size: Int): Array<DoctorResource?> =
            arrayOfNulls(size)
    }
}
