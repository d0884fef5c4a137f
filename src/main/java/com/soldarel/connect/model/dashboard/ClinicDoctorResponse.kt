/*
 * Parcels a clinic-doctor response that holds an optional list of ClinicDoctor and an optional
 * PersonalClinic. Each is written behind an int presence flag, and the list also carries its size,
 * so the Parcel constructor reads back exactly that many doctors in the same order.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.clinic.PersonalClinic

data class ClinicDoctorResponse(
    val clinic_doctors: List<ClinicDoctor>? = arrayListOf(),
    val personalized_clinic_app: PersonalClinic? = null
) : Parcelable {

    // Nullable fields are preceded by a presence flag; the list then carries its element count
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt().let { size -> ArrayList<ClinicDoctor>(size).apply { repeat(size) { add(ClinicDoctor.CREATOR.createFromParcel(parcel)) } } } else null,
        if (parcel.readInt() != 0) PersonalClinic.CREATOR.createFromParcel(parcel) as PersonalClinic else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: two doctors write 1, 2, then both doctors' fields; a null list writes a single
        // 0, while an empty list writes 1, 0 and reads back as an empty list.
        if (clinic_doctors != null) {
            parcel.writeInt(1)
            parcel.writeInt(clinic_doctors.size)
            clinic_doctors.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if (personalized_clinic_app != null) {
            parcel.writeInt(1)
            personalized_clinic_app.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {   return  0  }

    companion object CREATOR : Parcelable.Creator<ClinicDoctorResponse> {
        override fun createFromParcel(parcel: Parcel): ClinicDoctorResponse {  return ClinicDoctorResponse(parcel) }

        override fun newArray(size: Int): Array<ClinicDoctorResponse?> {  return  arrayOfNulls(size) }
    }

}
