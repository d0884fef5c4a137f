/*
 * Holds one child's dashboard details, including doctors and chart settings, and flattens them
 * into an Android Parcel. writeToParcel emits every field in constructor order, and CREATOR reads
 * that same sequence back into the positional constructor, so the two must stay aligned field for
 * field.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.dashboard.ChildDoctor

data class ChildDashboard(
    var id: String? = "",
    var name: String? = "",
    var profile_image: String? = "",
    var child_doctors: List<ChildDoctor> = emptyList(),
    var dob: String? = "",
    var child_mobile: String? = "",
    val dob_not_known: String? = "",
    var gender: String? = "",
    var relationship: String? = "",
    var relevant_anthropometical_parameters:List<String> = emptyList(),
    var assigned_chart_type: String? = ""
) : Parcelable {
    /**
     * A Parcel carries no field names, so any field added, removed or reordered here must change
     * createFromParcel the same way; otherwise every later read picks up the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(profile_image)
        // Doctors are written as a count followed by each entry
        parcel.writeInt(child_doctors.size)
        for (doctor in child_doctors) {
            // ChildDoctor.CREATOR must consume exactly what this writes, so that dob is then read
            // from the right position.
            doctor.writeToParcel(parcel, 0)
        }
        parcel.writeString(dob)
        parcel.writeString(child_mobile)
        parcel.writeString(dob_not_known)
        parcel.writeString(gender)
        parcel.writeString(relationship)
        // The field is non-null, so a list is always written here, which the non-null assertion on
        // createStringArrayList relies on.
        parcel.writeStringList(relevant_anthropometical_parameters)
        parcel.writeString(assigned_chart_type)

    }

    /**
     * Returning 0 declares that the parceled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChildDashboard> = object : Parcelable.Creator<ChildDashboard> {
            override fun createFromParcel(parcel: Parcel): ChildDashboard {
                return ChildDashboard(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let { count ->
                        ArrayList<ChildDoctor>(count).apply {
                            // A written count of 2 gives an ArrayList of capacity 2 filled by two
                            // reads, and a count of 0 yields an empty list.
                            repeat(count) {
                                add(ChildDoctor.CREATOR.createFromParcel(parcel) as ChildDoctor)
                            }
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList()!!,
                    parcel.readString()

                )
            }

            override fun newArray(size: Int): Array<ChildDashboard?> {
                return arrayOfNulls(size)
            }
        }
    }
}
