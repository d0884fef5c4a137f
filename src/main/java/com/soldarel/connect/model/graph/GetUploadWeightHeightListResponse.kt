/*
 * Wraps a list of Anthropometry records for parcelling. writeToParcel writes the record count and
 * then each record through Anthropometry's own writeToParcel. readAnthropometries reverses this by
 * reading the count and calling Anthropometry.CREATOR that many times. The list is never null, so
 * no presence flag is needed.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class GetUploadWeightHeightListResponse(
    val anthropometries: List<Anthropometry> = emptyList(),
):Parcelable {
    /**
     * The reading is delegated to a companion helper because the secondary constructor must hand a
     * fully built list to the primary constructor in a single expression.
     */
    constructor(parcel: Parcel) : this(
        readAnthropometries(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Element count followed by each element, without per-item null flags
        parcel.writeInt(anthropometries.size)
        for (anthropometry in anthropometries) {
            anthropometry.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetUploadWeightHeightListResponse> {
        override fun createFromParcel(parcel: Parcel): GetUploadWeightHeightListResponse {
            return GetUploadWeightHeightListResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetUploadWeightHeightListResponse?> {
            return arrayOfNulls(size)
        }

        /**
         * Counts down from the stored size, so a count of 2 reads two records and leaves the
         * parcel just past the second one, while a count of 0 returns an empty list.
         */
        private fun readAnthropometries(parcel: Parcel): List<Anthropometry> {
            var count = parcel.readInt()
            val list = ArrayList<Anthropometry>(count)
            while (count != 0) {
                list.add(Anthropometry.CREATOR.createFromParcel(parcel))
                count--
            }
            return list
        }
    }

}
