/*
 * Carries one test entry with all fields nullable, and it can travel between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must use the same field order. Equality
 * and hashing depend only on testID.
 */
package com.soldarel.connect.model.livehealth

import android.os.Parcel
import android.os.Parcelable

data class LiveHealthTest(
    var testID:Int? = null,
    var dictionaryId:String? = null,
    var integrationCode:String? = null,
    var isProfile:Int? = null,
    var testAmount:Int? =null,
    var testCategory:String? = null,
    var testCode:String? = null,
    var testName:String? = null,
    var departmentName:String? = null,
    var selected:Boolean? = null
): Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable Int or Boolean is
     * preceded by a 1/0 presence flag, so a flag of 0 yields null without consuming a value.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag is 1 when testID is set; otherwise it is 0 and no value follows, so
        // testID=null writes only 0.
        parcel.writeInt(testID?.let { 1 } ?: 0)
        testID?.let {
            it?.let { parcel.writeInt(it) }
        }

        parcel.writeString(dictionaryId)

        parcel.writeString(integrationCode)

        parcel.writeInt(isProfile?.let { 1 } ?: 0)
        isProfile?.let {
            it?.let { parcel.writeInt(it) }
        }
        parcel.writeInt(testAmount?.let { 1 } ?: 0)
        testAmount?.let {
            it?.let { parcel.writeInt(it) }
        }
        parcel.writeString(testCategory)

        parcel.writeString(testCode)

        parcel.writeString(testName)
        parcel.writeString(departmentName)


        // Boolean goes as two ints, flag then 1/0, so selected=false writes 1,0 and null writes
        // just 0.
        parcel.writeInt(selected?.let { 1 } ?: 0)
        selected?.let {
            parcel.writeInt(if (it) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator that Android uses to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LiveHealthTest> {
        override fun createFromParcel(parcel: Parcel): LiveHealthTest {
            return LiveHealthTest(parcel)
        }

        override fun newArray(size: Int): Array<LiveHealthTest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Two tests are equal whenever testID matches, regardless of name, amount or selected. Two
     * tests that both have a null testID compare equal.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        if (other == null) {
            throw NullPointerException("null cannot be cast to non-null type com.soldarel.connect.model.livehealth.LiveHealthTest")
        }
        val other2 = other as LiveHealthTest
        return this.testID == other2.testID
    }


    override fun hashCode(): Int {
        // Hash only on testID, matching equals
        val hashCode: Int = testID ?: 0

        return hashCode
    }


    override fun toString(): String {
        return "LiveHealthTest(testID=$testID, dictionaryId=$dictionaryId, integrationCode=$integrationCode, isProfile=$isProfile, testAmount=$testAmount, testCategory=$testCategory, testCode=$testCode, testName=$testName, departmentName=$departmentName, selected=$selected)"
    }

}
