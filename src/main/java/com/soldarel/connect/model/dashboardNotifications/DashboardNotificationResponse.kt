/*
 * Carries the dashboard response as three nullable lists (activities, trending handouts and the
 * parent's children) and lets Android parcel it. The Parcel constructor rebuilds each list with
 * MutableList(size), calling the element creator once per index. So writeToParcel and that
 * constructor must keep the same list order and element formats.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcel
import android.os.Parcelable
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.handouts.HandoutData

/**
 * Defaults are empty lists, but unparcelling a list whose flag is 0 yields null, not an empty
 * list.
 */
data class DashboardNotificationResponse(
    val activities: MutableList<ActivitiesDashboard>? = ArrayList(),
    val trending_handouts: MutableList<HandoutData>? = ArrayList(),
    val parent_children: MutableList<Children>? = ArrayList()

    ): Parcelable{
    // Each list is read as a presence flag, then its size, then its elements
    constructor(parcel: Parcel) : this(
              if (parcel.readInt() != 0) MutableList(parcel.readInt()) { kotlinx.parcelize.parcelableCreator<ActivitiesDashboard>().createFromParcel(parcel) } else null,
         if (parcel.readInt() != 0) MutableList(parcel.readInt()) { HandoutData.CREATOR.createFromParcel(parcel) } else null,
           if (parcel.readInt() != 0) MutableList(parcel.readInt()) { Children.CREATOR.createFromParcel(parcel) } else null) {
    }

    /**
     * Example: two activities write 1, 2, then both records; an empty trending_handouts writes 1,
     * 0; a null parent_children writes only 0, so empty and null stay distinct.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (activities != null) {
            parcel.writeInt(1)
            parcel.writeInt(activities!!.size)
            for (activity in activities!!) {
                activity.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (trending_handouts != null) {
            parcel.writeInt(1)
            parcel.writeInt(trending_handouts!!.size)
            for (handout in trending_handouts!!) {
                handout.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (parent_children != null) {
            parcel.writeInt(1)
            parcel.writeInt(parent_children!!.size)
            for (child in parent_children!!) {
                child.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android reads this static CREATOR to rebuild the response from a Parcel, routing through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<DashboardNotificationResponse> {
        override fun createFromParcel(parcel: Parcel): DashboardNotificationResponse {
            return DashboardNotificationResponse(parcel)
        }

        override fun newArray(size: Int): Array<DashboardNotificationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
