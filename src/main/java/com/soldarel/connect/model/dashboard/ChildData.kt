/*
 * Converts a child record to and from an Android Parcel so it can be passed between components.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor reads them back
 * in exactly that order, so the two must always be changed together. Nullable object lists and
 * Booleans are preceded by a 1/0 presence flag. Lists then carry a size and a per-element null
 * flag. The CREATOR companion is the entry point the platform uses to rebuild instances.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

/**
 * The empty defaults apply only when the class is built from Kotlin arguments. The Parcel
 * constructor passes the read values directly, so a field written as null comes back as null, not
 * as its default.
 */
data class ChildData(
    val aadhaar_no: String? = "",
    val allergies: List<String>? = emptyList(),
    val child_alerts: List<ChildAlert?>? = emptyList(),
    val child_doctors: List<ChildDoctor?>? = emptyList(),
    val child_parent: List<ChildParent?>? = emptyList(),
    val dob: String? = "",
    val dob_not_known: String? = "",
    val edd: String? = "",
    val gender: String? = "",
    val id: String? = "",
    val is_active: Boolean? = false,
    val is_member: Boolean? = false,
    val lmp: String? = "",
    val name: String? = "",
    val parents: List<Parent?>? = emptyList(),
    val profile_image: String? = "",
    val registered_on: String? = "",
    val send_promo_message: Boolean? = false
): Parcelable {
    /**
     * Every read here must match the type and position of the corresponding write in
     * writeToParcel. Reading out of order shifts every later field onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) {
            // This is read only after a nonzero presence flag. A zero flag yields a null list
            // rather than an empty one.
            val listSize = parcel.readInt()
            mutableListOf<ChildAlert?>().apply {
                for (i in 0 until listSize) {
                    // Each element has its own flag, so null entries keep their positions. For
                    // example, the encoding 1, 2, 0, 1, <alert> rebuilds as [null, alert].
                    add(if (parcel.readInt() == 0) null else ChildAlert.createFromParcel(parcel))
                }
            }
        } else null,
        if (parcel.readInt() != 0) {
            val listSize = parcel.readInt()
            mutableListOf<ChildDoctor?>().apply {
                for (i in 0 until listSize) {
                    add(if (parcel.readInt() == 0) null else ChildDoctor.createFromParcel(parcel))
                }
            }
        } else null,
        if (parcel.readInt() != 0) {
            val listSize = parcel.readInt()
            mutableListOf<ChildParent?>().apply {
                for (i in 0 until listSize) {
                    add(if (parcel.readInt() == 0) null else ChildParent.createFromParcel(parcel))
                }
            }
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt()!=0 else null,
        if (parcel.readInt() != 0) parcel.readInt()!=0 else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val listSize = parcel.readInt()
            mutableListOf<Parent?>().apply {
                for (i in 0 until listSize) {
                    add(if (parcel.readInt() == 0) null else Parent.createFromParcel(parcel))
                }
            }
        } else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt()!=0 else null
    ) {
    }

    /**
     * The flags argument is ignored, and nested objects are written with 0. Element classes must
     * read back exactly what their writeToParcel emits.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aadhaar_no)
        parcel.writeStringList(allergies)
        // For example, [a, null] is written as 1, 2, 1, <a's fields>, 0, while a null list is
        // written as a single 0.
        if (child_alerts != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(child_alerts.size)
                for(i in child_alerts) {
                    if(i != null) parcel.writeInt(1).apply {
                        i.writeToParcel(parcel,0)
                    } else parcel.writeInt(0)
                }
            }
        } else parcel.writeInt(0)
        if (child_doctors != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(child_doctors.size)
                for(i in child_doctors) {
                    if(i != null) parcel.writeInt(1).apply {
                        i.writeToParcel(parcel,0)
                    } else parcel.writeInt(0)
                }
            }
        } else parcel.writeInt(0)
        if (child_parent != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(child_parent.size)
                for(i in child_parent) {
                    if(i != null) parcel.writeInt(1).apply {
                        i.writeToParcel(parcel,0)
                    } else parcel.writeInt(0)
                }
            }
        } else parcel.writeInt(0)
        // These five strings must stay in this order, between the child_parent list and the
        // is_active flag, to match the reads.
        parcel.writeString(dob)
        parcel.writeString(dob_not_known)
        parcel.writeString(edd)
        parcel.writeString(gender)
        parcel.writeString(id)
        // There are three states in one or two ints: null writes 0, false writes 1, 0, and true
        // writes 1, 1.
        if (is_active != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(if(is_active) 1 else 0)
            }
        } else parcel.writeInt(0)
        if (is_member != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(if(is_member) 1 else 0)
            }
        } else parcel.writeInt(0)
        parcel.writeString(lmp)
        parcel.writeString(name)
        // The parents list uses the same flag, size and per-element scheme as the earlier lists,
        // positioned after name.
        if (parents != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(parents.size)
                for(i in parents) {
                    if(i != null) parcel.writeInt(1).apply {
                        i.writeToParcel(parcel,0)
                    } else parcel.writeInt(0)
                }
            }
        } else parcel.writeInt(0)
        parcel.writeString(profile_image)
        parcel.writeString(registered_on)
        // This is the last value written. The constructor's final read depends on it being here.
        if (send_promo_message != null) {
            parcel.writeInt(1).apply {
                parcel.writeInt(if(send_promo_message) 1 else 0)
            }
        } else parcel.writeInt(0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The platform finds this object by the name CREATOR to rebuild ChildData from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ChildData> {
        override fun createFromParcel(parcel: Parcel): ChildData {
            return ChildData(parcel)
        }

        /**
         * Slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<ChildData?> {
            return arrayOfNulls(size)
        }
    }
}
