/*
 * Groups captured ages, a Data block, integer max and min bounds, ten percentile curves and a list
 * of standard ages, and moves them through an Android Parcel. The private constructor reads the
 * fields in exactly the order writeToParcel writes them. Adding, removing or reordering a field
 * therefore needs the same change on both sides.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

data class LessThanFive(
        val age_of_capture: List<String>? = listOf(),
        val data: Data? = Data(),
        val max: Int = 0,
        val min: Int = 0,
        val percentile_3rd: GraphValues? = GraphValues(),
        val percentile_5th: GraphValues? = GraphValues(),
        val percentile_10th: GraphValues? = GraphValues(),
        val percentile_25th: GraphValues? = GraphValues(),
        val percentile_50th: GraphValues? = GraphValues(),
        val percentile_71st: GraphValues? = GraphValues(),
        val percentile_75th: GraphValues? = GraphValues(),
        val percentile_90th: GraphValues? = GraphValues(),
        val percentile_95th: GraphValues? = GraphValues(),
        val percentile_97th: GraphValues? = GraphValues(),
        val standard_ages: List<String>? = listOf()
): Parcelable {
    // Each nullable parcelable is preceded by a presence flag (1 = present, 0 = null)
    private constructor(parcel: Parcel) : this(
            parcel.createStringArrayList(),
            if (parcel.readInt() != 0) Data.CREATOR.createFromParcel(parcel) else null,
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) GraphValues.CREATOR.createFromParcel(parcel) else null,
            parcel.createStringArrayList()
    ) {
    }

    /**
     * The write order is age_of_capture, data, max, min, the percentiles from 3rd to 97th, then
     * standard_ages. Each nullable object gets its flag, while max and min are written raw because
     * they are non-null Ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeStringList records a null list itself, so createStringArrayList on the read side
        // returns null or the list without an extra flag.
        parcel.writeStringList(age_of_capture)
        // With data present, max = 120 and min = 40, the parcel carries 1, the Data fields, 120,
        // 40. With data null it carries 0, 120, 40. Dropping the flag would make the reader take
        // 120 as the flag and misplace max.
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(max)
        parcel.writeInt(min)
        // A null curve costs just one int. The reader pairs each flag with the same slot, so
        // swapping two blocks here silently swaps those curves on read.
        if (percentile_3rd != null) {
            parcel.writeInt(1)
            percentile_3rd.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_5th != null) {
            parcel.writeInt(1)
            percentile_5th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_10th != null) {
            parcel.writeInt(1)
            percentile_10th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_25th != null) {
            parcel.writeInt(1)
            percentile_25th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_50th != null) {
            parcel.writeInt(1)
            percentile_50th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_71st != null) {
            parcel.writeInt(1)
            percentile_71st.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_75th != null) {
            parcel.writeInt(1)
            percentile_75th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_90th != null) {
            parcel.writeInt(1)
            percentile_90th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_95th != null) {
            parcel.writeInt(1)
            percentile_95th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (percentile_97th != null) {
            parcel.writeInt(1)
            percentile_97th.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // standard_ages comes last, matching the constructor's final argument.
        parcel.writeStringList(standard_ages)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LessThanFive> {
            // Delegates to the private constructor, which must begin reading at the position where
            // writeToParcel started writing.
            override fun createFromParcel(parcel: Parcel): LessThanFive {
                return LessThanFive(parcel)
            }

            override fun newArray(size: Int): Array<LessThanFive?> {
                return arrayOfNulls(size)
            }
        }
    }
}
