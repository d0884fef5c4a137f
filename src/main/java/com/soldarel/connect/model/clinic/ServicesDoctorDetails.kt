/*
 * Models a doctor's contact and profile details, with a nested address and resource, and makes the
 * class Parcelable. writeToParcel writes an int flag before each nullable non-string value (id,
 * address and resource) and writes the nested objects through their own writeToParcel. The Parcel
 * constructor reads the flags and values back in exactly that order, so the two methods must be
 * changed together.
 */
package com.soldarel.connect.model.clinic

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.dashboard.DoctorResource
import com.soldarel.connect.model.dashboardNotifications.AddressAttributes

data class ServicesDoctorDetails(
    val id: Int? = 0,
    var mobile: String? = "",
    var email: String? = "",
    val gender: String? = "",
    val profile_image: String? = "",
    var name: String? = "",
    var address_attributes: AddressAttributes? = AddressAttributes(),
    var resource: DoctorResource? = DoctorResource()
) : Parcelable {
    /**
     * Each flag is read before its value, and a zero flag yields null and skips the value. The
     * address is rebuilt through the parcelize creator for AddressAttributes and the resource
     * through DoctorResource.CREATOR. Those creators must read exactly what the nested
     * writeToParcel calls write, or every later field is misaligned.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) kotlinx.parcelize.parcelableCreator<AddressAttributes>().createFromParcel(parcel) as AddressAttributes else null,
        if (parcel.readInt() != 0) DoctorResource.CREATOR.createFromParcel(parcel) as DoctorResource else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by an int flag marking whether they are present
        val id = this.id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(mobile)
        parcel.writeString(email)
        parcel.writeString(gender)
        parcel.writeString(profile_image)
        parcel.writeString(name)
        // Copying the mutable property into a local lets the null check smart-cast it, since a var
        // property could change between the check and its use.
        val address_attributes = this.address_attributes
        if (address_attributes != null) {
            parcel.writeInt(1)
            address_attributes.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val resource = this.resource
        if (resource != null) {
            parcel.writeInt(1)
            resource.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServicesDoctorDetails> {
        override fun createFromParcel(parcel: Parcel): ServicesDoctorDetails {
            return ServicesDoctorDetails(parcel)
        }

        override fun newArray(size: Int): Array<ServicesDoctorDetails?> {
            return arrayOfNulls(size)
        }
    }
}
