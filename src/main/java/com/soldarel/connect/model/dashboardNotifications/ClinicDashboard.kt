/*
 * Holds a clinic's contact details and an optional address, and makes them Parcelable. It writes a
 * presence flag, then the address if there is one, then four strings, and createFromParcel reads
 * them back in that exact order.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcel
import android.os.Parcelable

data class ClinicDashboard(
    val address_attributes: AddressAttributes? = AddressAttributes(),
    val id: String? = "",
    val landline: String? = "",
    val mobile: String? = "",
    val name: String? = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 1 or 0 flag marks whether an address follows, so a null address comes back as null
        // rather than as the default AddressAttributes().
        if (address_attributes != null) {
            parcel.writeInt(1)
            address_attributes.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeString(landline)
        parcel.writeString(mobile)
        parcel.writeString(name)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClinicDashboard> = object : Parcelable.Creator<ClinicDashboard> {
            override fun createFromParcel(parcel: Parcel): ClinicDashboard {
                // The flag is read first; when it is 0, no address is read and the next value
                // taken is id.
                return ClinicDashboard(
                    if (parcel.readInt() != 0) kotlinx.parcelize.parcelableCreator<AddressAttributes>().createFromParcel(parcel) else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ClinicDashboard?> {
                return arrayOfNulls(size)
            }
        }
    }
}
