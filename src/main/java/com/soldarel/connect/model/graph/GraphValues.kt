/*
 * Holds one named, colored series of string values and moves it into an Android Parcel and back.
 * writeToParcel and the private Parcel constructor must handle color, name and values in the same
 * order. CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

class GraphValues(
        val color: String? = "",
        val name: String? = "",
        val values: List<String> = listOf()
): Parcelable {
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList() as List<String>
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(name)
        parcel.writeStringList(values)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GraphValues> {
            override fun createFromParcel(parcel: Parcel): GraphValues {
                return GraphValues(parcel)
            }

            override fun newArray(size: Int): Array<GraphValues?> {
                return arrayOfNulls(size)
            }
        }
    }
}
