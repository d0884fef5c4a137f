/*
 * Parcels a map from string keys to lists of MilestoneData, plus an age-group string. The map is
 * flattened as an entry count, then each key with its list length and items. It is rebuilt in the
 * same order, so the LinkedHashMap keeps its key order across the round trip.
 */
package com.soldarel.connect.model.milestone

import android.os.Parcel
import android.os.Parcelable

data class GetMilestoneListResponse(
    val milestones: LinkedHashMap<String, ArrayList<MilestoneData>> = LinkedHashMap(),
    val current_age_group: String?=""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: {a:[m1,m2]} writes 1, "a", 2, m1, m2, and then the age group.
        parcel.writeInt(milestones.size);
        for ((key, value) in milestones) {
            parcel.writeString(key)
            parcel.writeInt(value.size)
            for(it in value){
                it.writeToParcel(parcel,0,)
            }
        }
        parcel.writeString(current_age_group)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetMilestoneListResponse> {
        override fun createFromParcel(parcel: Parcel): GetMilestoneListResponse {

            var size = parcel.readInt()
            var map: LinkedHashMap<String, ArrayList<MilestoneData>> = LinkedHashMap(size)
            while (size != 0) {
                // Keys are always written as non-null strings, so this read is asserted non-null.
                val key =parcel.readString()!!
                var listSize =parcel.readInt()
                val listTemp = arrayListOf<MilestoneData>()
                while(listSize!=0){
                    listTemp.add(MilestoneData.CREATOR.createFromParcel(parcel))
                    listSize--
                }

                map[key] =listTemp
                size--
            }


            // The age group is read last because it was written after the whole map.
            return GetMilestoneListResponse(
                map,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GetMilestoneListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
