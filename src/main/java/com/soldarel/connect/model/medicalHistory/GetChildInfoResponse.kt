/*
 * Carries a child's profile (details, chart type, linked parents, doctors and subscription)
 * between Android components by flattening it into a Parcel. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them. Adding or moving a property therefore means
 * changing both methods together, or every later field reads the wrong bytes. The nullable parent
 * list and the subscription object are preceded by an int flag, so null comes back as null and
 * stays distinct from empty.
 */
package com.soldarel.connect.model.medicalHistory

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.ChildParent

data class GetChildInfoResponse(
    var dob: String? = "",
    var gender: String? = "",
    var id: String? = "",
    var name: String? = "",
    var child_mobile: String? = "",
    var profile_image: String? = "",
    var relevant_anthropometical_parameters: List<String> = listOf(),
    var assigned_chart_type: String? = "",
    var uid: String? = "",
    val child_parent: List<ChildParent>? = arrayListOf(),
    var parent_relation : String? = "",

    var child_doctors: List<ChildDoctor> = listOf(),
    val subscription_info: SubscriptionInfo? = SubscriptionInfo()
) : Parcelable {
    /**
     * Rebuilds an instance by reading the parcel in sequence, so each argument position must match
     * the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList() as List<String>,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { flag ->
            if (flag != 0) {
                // A flag of 1 means a count follows; for example, flag 1 with count 0 yields an
                // empty list rather than null.
                val size = parcel.readInt()
                ArrayList<ChildParent>(size).apply {
                    repeat(size) {
                        add(ChildParent.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        },
        parcel.readString(),
        parcel.readInt().let { size ->
            ArrayList<ChildDoctor>(size).apply {
                repeat(size) {
                    add(ChildDoctor.CREATOR.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() != 0) SubscriptionInfo.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dob)
        parcel.writeString(gender)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(child_mobile)
        parcel.writeString(profile_image)
        parcel.writeStringList(relevant_anthropometical_parameters)
        parcel.writeString(assigned_chart_type)
        parcel.writeString(uid)

        // Writes 1 and the count before the parents, or a single 0 for null; the reader mirrors
        // this at the child_parent argument.
        if (this.child_parent != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.child_parent.size)
            for (i in child_parent.indices) {
                this.child_parent[i].writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        // Must stay after the parents and before the doctors to match the read order.
        parcel.writeString(parent_relation)

        parcel.writeInt(this.child_doctors.size)
        for (i in 0 until this.child_doctors.size) {
            this.child_doctors[i].writeToParcel(parcel,0)
        }

        // The flag lets a null subscription come back as null instead of the default
        // SubscriptionInfo.
        if (this.subscription_info != null) {
            parcel.writeInt(1)
            this.subscription_info!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator that Android uses to rebuild instances through the parcel constructor and to
     * allocate arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<GetChildInfoResponse> {
        override fun createFromParcel(parcel: Parcel): GetChildInfoResponse {
            return GetChildInfoResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetChildInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
