/*
 * Holds one lab test record with its ids, units, value and editor, and may nest more records of
 * the same shape in valuesList. It is Parcelable: writeToParcel and the Parcel constructor must
 * keep the same field order, and CREATOR rebuilds each record, nested ones included, through that
 * constructor.
 */
package com.soldarel.connect.model.lab

import android.os.Parcel
import android.os.Parcelable

data class LabTrend(
        var id: Int? = null,
        var name: String? = null,
        var test_name: String? = null,
        var parent_test_id: Int? = null,
        var test_id: Int? = null,
        var child_id: Int? = null,
        var doctor_id: Int? = null,
        var unit: String? = null,
        var uuid: String? = null,
        var min_unit: String? = null,
        var max_unit: String? = null,
        var value: String? = null,
        var date: String? = null,
        var updated_by: String? = null,
        var updated_by_id: Int? = null,
        var valuesList: List<LabTrend>? = null
) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) ArrayList(List(parcel.readInt()) { CREATOR.createFromParcel(parcel) }) else null) {
    }

    /**
     * Writes the sixteen properties in the exact order the constructor reads them; reordering one
     * side alone shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing 42 gives 1, 42 and null gives 0; run fires only on null because writeInt returns
        // Unit, not null.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        // Strings need no flag since writeString records null itself.
        parcel.writeString(name)
        parcel.writeString(test_name)

        parent_test_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        test_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        child_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        doctor_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        parcel.writeString(unit)
        parcel.writeString(uuid)
        parcel.writeString(min_unit)
        parcel.writeString(max_unit)
        parcel.writeString(value)
        parcel.writeString(date)
        parcel.writeString(updated_by)

        updated_by_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        // Written as flag, size, then entries: two entries give 1, 2 and two full records, while
        // an empty list gives 1, 0 and reads back empty, not null.
        valuesList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            // No per-entry header, matching the constructor's createFromParcel calls; each entry
            // writes its own valuesList recursively.
            it.forEach { value ->
                value.writeToParcel(parcel, 0)
            }
        } ?: run { parcel.writeInt(0) }
    }

    /**
     * No property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the static creator field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<LabTrend> {
        override fun createFromParcel(parcel: Parcel): LabTrend {
            return LabTrend(parcel)
        }

        override fun newArray(size: Int): Array<LabTrend?> {
            return arrayOfNulls(size)
        }
    }
}
