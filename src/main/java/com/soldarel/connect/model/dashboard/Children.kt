/*
 * Holds one child's dashboard record and lets Android pass it between components as a Parcel. The
 * secondary constructor reads fields in exactly the order writeToParcel writes them, so a field
 * added, removed or moved in one must change in the other. Nested alerts, doctors and parents are
 * written as a count followed by each element, and each nullable Boolean or Int is written as a
 * presence flag followed by its value.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so callers can build a partial record. Strings read back from a
 * parcel can still be null when null was written.
 */
data class Children(
    val aadhaar_no: String? = "",
    val allergies: List<String> = emptyList(),
    val child_alerts: List<ChildAlert> = emptyList(),
    var child_doctors: List<ChildDoctor> = emptyList(),
    var child_parent: List<ChildParent> = emptyList(),
    var assigned_child_doctors: List<ChildDoctor> = emptyList(),
    var dob: String? = "",
    var child_mobile: String? = "",
    val dob_not_known: String? = "",
    val edd: String? = "",
    var gender: String? = "",
    var id: String? = "",
    val is_active: Boolean? = false,
    val is_member: Boolean? = false,
    val lmp: String? = "",
    var name: String? = "",
    var profile_image: String? = "",
    val registered_on: String? = "",
    val send_promo_message: String? = "",
    var relevant_anthropometical_parameters: List<String> = emptyList(),
    var assigned_chart_type: String? = "",
    var placeHolderImage : Int? = 0
): Parcelable {
    /**
     * The !! on both string lists holds because writeToParcel writes these non-null lists, never
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList()!!,
        ArrayList<ChildAlert>().apply {
            // The size written before the child_alerts elements says how many records follow. Each
            // one is read by the nested CREATOR, so it must consume exactly the bytes that type's
            // writeToParcel produced.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(ChildAlert.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<ChildDoctor>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(ChildDoctor.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<ChildParent>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(ChildParent.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<ChildDoctor>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(ChildDoctor.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!,
        parcel.readString(),
        if (parcel.readInt() != 0) (parcel.readInt()) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aadhaar_no)
        parcel.writeStringList(allergies)
        parcel.writeInt(child_alerts.size)
        // Nested elements are written with flags 0, whatever flags this call received.
        child_alerts.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(child_doctors.size)
        child_doctors.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(child_parent.size)
        child_parent.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(assigned_child_doctors.size)
        assigned_child_doctors.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(dob)
        parcel.writeString(child_mobile)
        parcel.writeString(dob_not_known)
        parcel.writeString(edd)
        parcel.writeString(gender)
        parcel.writeString(id)
        // A 0 alone stands for null; otherwise 1 is followed by 1 or 0. For example, false writes
        // 1,0 while null writes only 0, and the constructor reads the second int only after seeing
        // 1.
        is_active?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        is_member?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(lmp)
        parcel.writeString(name)
        parcel.writeString(profile_image)
        parcel.writeString(registered_on)
        parcel.writeString(send_promo_message)
        parcel.writeStringList(relevant_anthropometical_parameters)
        parcel.writeString(assigned_chart_type)
        // Follows the same flag scheme. A value of 0 writes 1,0 and reads back as 0, not as null.
        placeHolderImage?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returning 0 reports that nothing here needs special handling, such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Android looks up this companion by the name CREATOR to rebuild Children objects. newArray
     * returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Children> {
        override fun createFromParcel(parcel: Parcel): Children = Children(parcel)
        override fun newArray(size: Int): Array<Children?> = arrayOfNulls(size)
    }
}
