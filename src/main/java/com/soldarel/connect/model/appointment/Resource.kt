/*
 * Describes a resource with its active state, languages, qualifications and specialization, and
 * copies it field by field through an Android Parcel. writeToParcel and CREATOR.createFromParcel
 * form a matched pair: the nine fields travel in one fixed order, so adding, removing or
 * reordering a field must change both sides alike.
 */
package com.soldarel.connect.model.appointment

import android.os.Parcel
import android.os.Parcelable

data class Resource(
        val added_by_portal_doctor: Boolean?=false,
        val created_at: String?="",
        val id: String?="",
        val is_active: Boolean?=false,
        val keep_mobile_no_optional_in_appt: Boolean?=false,
        val preferred_languages: List<String?>?= emptyList(),
        val qualifications: List<String>?= emptyList(),
        val specialization: String?="",
        val uuid: String?=""
):Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Each nullable Boolean goes out as a presence flag followed by 1 or 0. True
                // writes 1, 1 and false writes 1, 0, while null writes a lone 0 that the reader
                // turns back into null.
                if (added_by_portal_doctor != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(if (added_by_portal_doctor!!) 1 else 0)
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeString(created_at)
                parcel.writeString(id)
                if (is_active != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(if (is_active!!) 1 else 0)
                } else {
                        parcel.writeInt(0)
                }
                if (keep_mobile_no_optional_in_appt != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(if (keep_mobile_no_optional_in_appt!!) 1 else 0)
                } else {
                        parcel.writeInt(0)
                }
                // Lists go out with writeStringList and come back through createStringArrayList.
                // An empty list returns as an empty ArrayList, and a null list returns as null.
                parcel.writeStringList(preferred_languages)
                parcel.writeStringList(qualifications)
                parcel.writeString(specialization)
                parcel.writeString(uuid)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Resource> {
                /**
                 * Arguments are read in constructor order, which matches the write order: flag,
                 * two strings, two flags, two lists, two strings.
                 */
                override fun createFromParcel(parcel: Parcel): Resource {
                        return Resource(
                                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                parcel.readString(),
                                parcel.readString(),
                                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                parcel.createStringArrayList(),
                                parcel.createStringArrayList(),
                                parcel.readString(),
                                parcel.readString()
                        )
                }

                override fun newArray(size: Int): Array<Resource?> {
                        return arrayOfNulls(size)
                }
        }
}
