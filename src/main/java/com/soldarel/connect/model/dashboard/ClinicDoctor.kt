/*
 * Parcels a doctor record as seven nullable strings in declaration order, then two nested objects,
 * each behind an int presence flag. writeToParcel and the Parcel constructor must keep the same
 * sequence, since Parcel reads are positional and a reordered field would shift every value after
 * it. Android rebuilds instances through the CREATOR companion, which hands off to that
 * constructor.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.dashboardNotifications.AddressAttributes

data class ClinicDoctor(val id : String? = "",
                        val gender : String? = "",
                        val profile_image : String? = "",
                        var resource_id : String? = "",
                        var name : String? = "",
                        var mobile : String? = "",
                        var email : String? = "",
                        var address_attributes: AddressAttributes? = AddressAttributes(),
                        var resource : DoctorResource? = DoctorResource()) : Parcelable {

    // Nullable parcelables are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        if (parcel.readInt() != 0) kotlinx.parcelize.parcelableCreator<AddressAttributes>().createFromParcel(parcel) as AddressAttributes else null,
        if (parcel.readInt() != 0) DoctorResource.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(gender)
        parcel.writeString(profile_image)
        parcel.writeString(resource_id)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(email)
        // Copied to a local so the null check can smart-cast, which Kotlin does not allow on a
        // mutable var property.
        val address_attributes = this.address_attributes
        if (address_attributes != null) {
            // Flag 1 tells the reader to call the AddressAttributes creator next; a null writes
            // only 0 and reads back as null, not as the default AddressAttributes().
            parcel.writeInt(1)
            address_attributes.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val resource = this.resource
        if (resource != null) {
            parcel.writeInt(1)
            // The resource's own fields follow the flag in the stream and are read back by
            // DoctorResource.CREATOR.
            resource.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {  return 0   }

    companion object CREATOR : Parcelable.Creator<ClinicDoctor> {
        override fun createFromParcel(parcel: Parcel): ClinicDoctor { return ClinicDoctor(parcel) }
        override fun newArray(size: Int): Array<ClinicDoctor?> { return  arrayOfNulls(size) }
    }

}
