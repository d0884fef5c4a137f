/*
 * Links a doctor to a clinic department with a fee and optional ServicesDoctorDetails, and makes
 * the class Parcelable. Each of the three nullable Int ids goes into the parcel as a presence flag
 * followed by the value. The fee is written as a string, and the details as a flag followed by the
 * layout of ServicesDoctorDetails. The Parcel constructor reads these back in the same order.
 */
package com.soldarel.connect.model.clinic

import android.os.Parcel
import android.os.Parcelable

data class ServicesDoctors(val id: Int? = 0,
                           val clinic_department_id: Int? = 0,
                           val doctor_id: Int? = 0,
                           var fee: String? = "",
                           var doctor_details: ServicesDoctorDetails? = null):Parcelable {
    /**
     * Flags and values are interleaved. For example, id = 5 with a null clinic_department_id is
     * written as 1, 5, 0, so reading gives id 5 and a null department id without consuming a value
     * for it.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) ServicesDoctorDetails.CREATOR.createFromParcel(parcel) else null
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
        val clinic_department_id = this.clinic_department_id
        if (clinic_department_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(clinic_department_id)
        } else {
            parcel.writeInt(0)
        }
        val doctor_id = this.doctor_id
        if (doctor_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(doctor_id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(fee)
        // The details are written inline in this parcel, so ServicesDoctorDetails.CREATOR in the
        // constructor must consume exactly the bytes that its writeToParcel produces here.
        val doctor_details = this.doctor_details
        if (doctor_details != null) {
            parcel.writeInt(1)
            doctor_details.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServicesDoctors> {
        override fun createFromParcel(parcel: Parcel): ServicesDoctors {
            return ServicesDoctors(parcel)
        }

        override fun newArray(size: Int): Array<ServicesDoctors?> {
            return arrayOfNulls(size)
        }
    }
}
