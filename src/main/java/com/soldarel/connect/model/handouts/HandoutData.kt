/*
 * Holds one handout's details and carries them through an Android Parcel. The secondary
 * constructor reads nine strings and then two nullable booleans in exactly the order writeToParcel
 * writes them. Any field that is added, removed or reordered must change in both places together,
 * or every later read will shift. CREATOR is the entry point that rebuilds the object, and it
 * hands the work to that constructor.
 */
package com.soldarel.connect.model.handouts

import android.os.Parcel
import android.os.Parcelable

data class HandoutData(
    var id: String? = "",
    var banner: String? = "",
    var file: String? = "",
    var handout_type: String? = "",
    var name: String? = "",
    var shareable_link: String? = "",
    var short_description: String? = "",
    var slug: String? = "",
    var category_name: String? = "",
    var mark_as_favourite: Boolean? = false,
    var mark_as_liked: Boolean? = false,
) : Parcelable {
    /**
     * Each nullable boolean is read as a presence int and, only when that int is nonzero, a second
     * int for the value; for example ints 1,0 give false, while a lone 0 gives null and consumes a
     * single int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(banner)
        parcel.writeString(file)
        parcel.writeString(handout_type)
        parcel.writeString(name)
        parcel.writeString(shareable_link)
        parcel.writeString(short_description)
        parcel.writeString(slug)
        parcel.writeString(category_name)
        // Nullable booleans: presence flag, then value
        val markAsFavourite = mark_as_favourite
        // The var is copied into a local val because a mutable property cannot be smart-cast after
        // the null check.
        if (markAsFavourite != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (markAsFavourite) 1 else 0)
        } else {
            // Null writes only the presence 0 and no value int, which matches the reader skipping
            // its second read.
            parcel.writeInt(0)
        }
        val markAsLiked = mark_as_liked
        if (markAsLiked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (markAsLiked) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandoutData> {
        override fun createFromParcel(parcel: Parcel): HandoutData {
            return HandoutData(parcel)
        }

        /**
         * The array starts full of nulls; the caller fills it.
         */
        override fun newArray(size: Int): Array<HandoutData?> {
            return arrayOfNulls(size)
        }
    }
}
