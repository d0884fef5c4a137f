/*
 * Holds one child's body measurements and vital signs, mostly as nullable strings, so that Android
 * can pass the object between components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order. The two must
 * therefore change together. The BMI is the only non-string field, and it travels behind an int
 * presence flag so that a null value survives the round trip.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

data class Anthropometry(
    var child_id: String? = "",
    var weight: String?  = "",
    var height: String?  = "",
    var capture_date : String? = "",
    val body_mass_index: Double? = 0.0,
    val created_at: String? = "",
    val head_circumference: String? = "",
    val id: String? = "",
    val recorded_by_id: String? = "",
    val recorded_by_role: String? = "",
    val updated_at: String?  = "",
    val temperature: String?  = "",
    val heart_rate: String? = "",
    val respiratory_rate: String? = "",
    val blood_pressure: String? = "",
    val oxygen_saturation: String? = ""
):Parcelable{
    /**
     * Values are read by position, so this order must match writeToParcel field for field; one
     * mismatch shifts every later field onto the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // Presence flag precedes the optional BMI value
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(child_id)
        parcel.writeString(weight)
        parcel.writeString(height)
        parcel.writeString(capture_date)
        // For example, a BMI of 18.5 writes 1 and then 18.5, while null writes only 0, which the
        // constructor turns back into null rather than the 0.0 default.
        if (body_mass_index != null) {
            parcel.writeInt(1)
            parcel.writeDouble(body_mass_index)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(created_at)
        parcel.writeString(head_circumference)
        parcel.writeString(id)
        parcel.writeString(recorded_by_id)
        parcel.writeString(recorded_by_role)
        parcel.writeString(updated_at)
        parcel.writeString(temperature)
        parcel.writeString(heart_rate)
        parcel.writeString(respiratory_rate)
        parcel.writeString(blood_pressure)
        parcel.writeString(oxygen_saturation)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks for a static CREATOR to rebuild instances, and
     * GetUploadWeightHeightListResponse also calls it directly to read each list element.
     */
    companion object CREATOR : Parcelable.Creator<Anthropometry> {
        override fun createFromParcel(parcel: Parcel): Anthropometry {
            return Anthropometry(parcel)
        }

        override fun newArray(size: Int): Array<Anthropometry?> {
            return arrayOfNulls(size)
        }
    }

}
