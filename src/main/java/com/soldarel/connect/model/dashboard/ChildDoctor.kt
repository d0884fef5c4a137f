/*
 * Holds one doctor record for a child (ids, name, profile image, specialization, gender, education
 * entries and an address) and makes it Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR is what the platform calls to rebuild an instance.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.dashboardNotifications.AddressAttributes

data class ChildDoctor(
    val child_id : String? = "",
    var doctor_id : String? = "",
    var doctor_name: String? = "",
    var doctor_profile_img: String? = "",
    var specialization: String? = "",
    var doctor_gender: String? = "",
    var education_ary: List<String>? = mutableListOf(),
    var address_attributes: AddressAttributes? = AddressAttributes(),

) : Parcelable{
    /**
     * Reads back in exactly the order writeToParcel writes: six strings, the education list, then
     * the address flag and body, so any field added or reordered must change both places.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        // A leading int flags whether the address follows
        if (parcel.readInt() != 0) kotlinx.parcelize.parcelableCreator<AddressAttributes>().createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(child_id)
        parcel.writeString(doctor_id)
        parcel.writeString(doctor_name)
        parcel.writeString(doctor_profile_img)
        parcel.writeString(specialization)
        parcel.writeString(doctor_gender)
        // A null list is written as a negative length and createStringArrayList then returns null,
        // so a null education_ary survives the round trip as null.
        parcel.writeStringList(education_ary)
        // Copying the var into a local lets Kotlin smart-cast it to non-null for the call below.
        val address = address_attributes
        if (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChildDoctor> {
        override fun createFromParcel(parcel: Parcel): ChildDoctor {
            return ChildDoctor(parcel)
        }

        override fun newArray(size: Int): Array<ChildDoctor?> {
            return arrayOfNulls(size)
        }
    }

}
