/*
 * Carries the milestone record sent when a child's milestone is added or edited, and implements
 * Parcelable by hand. The constructor reads four strings, then one int for achieved, then the
 * file. This mirrors writeToParcel exactly, so the two must change together.
 */
package com.soldarel.connect.model.milestone

import android.os.Parcel
import android.os.Parcelable

/**
 * The milestone record sent when adding or editing a child's milestone.
 */
data class MilestoneRequest(
    val milestone_id: String? = "",
    val name: String? = "",
    val age: String? = "",
    val date_achieved: String? = "",
    val achieved: Boolean = false,
    val file: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(milestone_id)
        parcel.writeString(name)
        parcel.writeString(age)
        parcel.writeString(date_achieved)
        // achieved cannot be null, so one int is enough: 1 for true and 0 for false. MilestoneData
        // instead writes a presence flag first because its achieved can be null.
        parcel.writeInt(if (achieved) 1 else 0)
        parcel.writeString(file)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MilestoneRequest> {
        override fun createFromParcel(parcel: Parcel): MilestoneRequest = MilestoneRequest(parcel)
        override fun newArray(size: Int): Array<MilestoneRequest?> = arrayOfNulls(size)
    }
}
