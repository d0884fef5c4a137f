package com.soldarel.connect.model.milestone

import android.os.Parcel
import android.os.Parcelable

/**
 * One milestone of a child's age group. child_id is set once the child has a record of it (then
 * the record is edited, otherwise added); achieved and date_achieved describe that record and file
 * is its photo. Read order in the parcel constructor must match writeToParcel.
 */
data class MilestoneData(
    val id: String? = "",
    val name: String? = "",
    val age: String? = "",
    val date_achieved: String? = "",
    val achieved: Boolean? = false,
    val file: String? = "",
    val child_id: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(age)
        parcel.writeString(date_achieved)
        achieved?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(file)
        parcel.writeString(child_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MilestoneData> {
        override fun createFromParcel(parcel: Parcel): MilestoneData = MilestoneData(parcel)
        override fun newArray(size: Int): Array<MilestoneData?> = arrayOfNulls(size)
    }
}
