/*
 * Describes one vaccination entry, or a header row when isHeader is set, and makes it Parcelable.
 * writeToParcel writes the fields in declaration order and the Parcel constructor reads them back
 * in that same order, so adding, removing or reordering a property means changing both sides
 * together. Nullable Boolean and Int values and the brands list carry an extra int flag, while the
 * strings and brand_names rely on Parcel's own null handling. Each Brand is written inline through
 * Brand's writeToParcel and read back through Brand.CREATOR.
 */
package com.soldarel.connect.model.vaccine

import android.os.Parcel
import android.os.Parcelable

data class VaccineItem(
    var isHeader: Boolean = false,
    var headerName: String? = "",
    var isFirstFutureVaccine: Boolean? = false,
    val additional_vaccination_id: String? = "",
    val brand_names: List<String?>? = listOf(),
    val brands: List<Brand?>? = listOf(),
    val date_unknown: Boolean? = false,
    val doctor_id: String? = "",
    val end_age: String? = "",
    val given: Boolean? = false,
    val display_name: String? = "",
    val handout_url: String? = "",
    val id: Int? = 0,
    val index: Int? = 0,
    val instructions: String? = "",
    val is_one_off: Boolean? = false,
    val name: String? = "",
    val parent_vaccination_id: String? = "",
    val short_name: String? = "",
    val start_age: String? = "",
    val status: String? = "",
    val vaccination_date: String? = ""
): Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) {
            // The count follows the list's presence flag and gives the number of flag-plus-brand
            // entries that follow.
            val size = parcel.readInt()
            val brandList = ArrayList<Brand?>(size)
            var remaining = size
            while (remaining != 0) {
                var brand: Brand? = null
                // Each element has its own presence flag, so null entries stay in place and the
                // list keeps its length; for example [Brand("1","A"), null] is written as 1, 2, 1,
                // "1", "A", 0 and read back as the same two entries.
                if (parcel.readInt() != 0) {
                    brand = Brand.CREATOR.createFromParcel(parcel)
                }
                brandList.add(brand)
                remaining--
            }
            brandList
        } else null,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isHeader) 1 else 0)
        parcel.writeString(headerName)
        // Writes 0 alone for null, or 1 followed by the value, so true gives 1,1, false gives 1,0
        // and null gives 0; the constructor reads the second int only when the first is non-zero.
        parcel.writeInt(isFirstFutureVaccine?.let { 1 } ?: 0)
        isFirstFutureVaccine?.let {
            parcel.writeInt(if (isFirstFutureVaccine as Boolean) 1 else 0)
        }

        parcel.writeString(additional_vaccination_id)
        // brand_names gets no separate flag, because writeStringList and createStringArrayList
        // handle a null list themselves.
        parcel.writeStringList(brand_names)
        parcel.writeInt(brands?.let { 1 } ?: 0)
        brands?.let {
            parcel.writeInt(brands.size)
            brands.forEach { brand ->
                parcel.writeInt(brand?.let { 1 } ?: 0)
                brand?.writeToParcel(parcel, 0)
            }
        }
        parcel.writeInt(date_unknown?.let { 1 } ?: 0)
        date_unknown?.let {
            parcel.writeInt(if (date_unknown) 1 else 0)
        }
        parcel.writeString(doctor_id)
        parcel.writeString(end_age)
        parcel.writeInt(given?.let { 1 } ?: 0)
        given?.let {
            parcel.writeInt(if (given) 1 else 0)
        }
        parcel.writeString(display_name)
        parcel.writeString(handout_url)
        // For Int values the second int is the value itself, so id = 7 writes 1 then 7.
        parcel.writeInt(id?.let { 1 } ?: 0)
        id?.let {
            parcel.writeInt(id)
        }
        parcel.writeInt(index?.let { 1 } ?: 0)
        index?.let {
            parcel.writeInt(index)
        }
        parcel.writeString(instructions)
        parcel.writeInt(is_one_off?.let { 1 } ?: 0)
        is_one_off?.let {
            parcel.writeInt(if (is_one_off) 1 else 0)
        }
        parcel.writeString(name)
        parcel.writeString(parent_vaccination_id)
        parcel.writeString(short_name)
        parcel.writeString(start_age)
        parcel.writeString(status)
        parcel.writeString(vaccination_date)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VaccineItem> {
        override fun createFromParcel(parcel: Parcel) = VaccineItem(parcel)

        override fun newArray(size: Int): Array<VaccineItem?> = arrayOfNulls(size)
    }
}
