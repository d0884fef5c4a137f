/*
 * Carries a current age group and an insertion-ordered map from string keys to VaccineItem lists,
 * and writes both into an Android Parcel by hand. Writing and reading must follow the same order:
 * the age-group string, the map size, then for each entry its key, list size and items.
 */
package com.soldarel.connect.model.vaccine

import android.os.Parcel
import android.os.Parcelable

data class VaccineListResponse(
    val current_age_group: String? = "",
    val non_one_off_vaccines: LinkedHashMap<String, List<VaccineItem>> = LinkedHashMap(),
) : Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(current_age_group)
        // Counts go before each collection so reading knows how many to consume; two keys holding
        // 3 and 0 items write 2, key, 3, three items, key, 0.
        parcel.writeInt(non_one_off_vaccines.size)
        for ((key, value) in non_one_off_vaccines) {
            parcel.writeString(key)
            parcel.writeInt(value.size)
            value.forEach { it.writeToParcel(parcel, 0) }
        }
    }



    companion object CREATOR : Parcelable.Creator<VaccineListResponse> {
        override fun createFromParcel(parcel: Parcel): VaccineListResponse {
            val currentAgeGroup = parcel.readString()
            val map = LinkedHashMap<String, List<VaccineItem>>()
            val mapSize = parcel.readInt()
            repeat(mapSize) {
                val key = parcel.readString()!!
                val listSize = parcel.readInt()
                val list = mutableListOf<VaccineItem>()
                repeat(listSize) {
                    list.add(VaccineItem.createFromParcel(parcel))
                }
                map[key] = list
            }
            return VaccineListResponse(currentAgeGroup, map)
        }

        override fun newArray(size: Int): Array<VaccineListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
