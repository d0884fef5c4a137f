/*
 * Flattens a list of Children into an Android Parcel and rebuilds it: the element count goes
 * first, then each element through its own writeToParcel, so the reading constructor knows how
 * many Children.CREATOR reads to make.
 */
package com.soldarel.connect.model.dashboard

import android.os.Parcel
import android.os.Parcelable

data class ChildrenData(val children: ArrayList<Children> = arrayListOf()) : Parcelable {

    // Parcel layout: element count followed by each child
    constructor(parcel: Parcel) : this(parcel.readInt().let { size -> ArrayList<Children>(size).apply { repeat(size) { add(Children.CREATOR.createFromParcel(parcel) as Children) } } })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count must come first; an empty list writes only 0 and reads back as an empty list.
        parcel.writeInt(children.size)
        children.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {  return 0  }

    companion object CREATOR : Parcelable.Creator<ChildrenData> {
        override fun createFromParcel(parcel: Parcel): ChildrenData {  return ChildrenData(parcel)  }

        override fun newArray(size: Int): Array<ChildrenData?> {  return arrayOfNulls(size)  }
    }
}
