/*
 * Wraps an optional ChartData so a chart response can be passed inside an Android Parcel.
 */
package com.soldarel.connect.model.graph

import android.os.Parcel
import android.os.Parcelable

data class GrowthChartResponse(val chart_data: ChartData? = ChartData()): Parcelable {
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) ChartData.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * Writes a 1 flag before the nested ChartData, or a lone 0 when it is null. The private
     * constructor reads that int first and calls ChartData.CREATOR only when it is nonzero, so
     * both sides must stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (chart_data != null) {
            parcel.writeInt(1)
            chart_data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GrowthChartResponse> {
            override fun createFromParcel(parcel: Parcel): GrowthChartResponse {
                return GrowthChartResponse(parcel)
            }

            override fun newArray(size: Int): Array<GrowthChartResponse?> {
                return arrayOfNulls(size)
            }
        }
    }


}
