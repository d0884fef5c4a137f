/*
 * Models a service with a nullable Long id plus name, image, icon and timestamp strings, and makes
 * the class Parcelable. writeToParcel writes the fields in one fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.soldarel.connect.model.clinic

import android.os.Parcel
import android.os.Parcelable

data class Services(var id: Long? = 0,
                    var name: String? = "",
                    var banner_image: String? = "",
                    var icon: String? = "",
                    var created_at: String? = "",
                    var updated_at: String? = ""):Parcelable {
    /**
     * The first int is the presence flag for id. A zero flag yields a null id without reading a
     * Long, so a null id stays null after a round trip instead of becoming the default 0.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int flag marks whether the id is present
        val id = this.id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        // Strings are written without a separate flag because Parcel.writeString and readString
        // handle null on their own.
        parcel.writeString(name)
        parcel.writeString(banner_image)
        parcel.writeString(icon)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Services> {
        override fun createFromParcel(parcel: Parcel): Services {
            return Services(parcel)
        }

        override fun newArray(size: Int): Array<Services?> {
            return arrayOfNulls(size)
        }
    }
}
