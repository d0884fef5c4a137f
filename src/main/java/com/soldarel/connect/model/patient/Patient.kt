/*
 * Holds one patient record whose fields are all nullable and mutable, and flattens it into an
 * Android Parcel and back. writeToParcel writes the fields in a fixed order, and
 * Creator.createFromParcel reads them back in exactly that order, so any field that is added,
 * removed or moved must be changed in both methods together. The single parent and the parents
 * list are handled by Parent's own writeToParcel and Parent.CREATOR at matching positions in the
 * stream. The framework rebuilds instances through the companion CREATOR field.
 */
package com.soldarel.connect.model.patient

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equals and hashCode cover every constructor property, including both parent
 * fields.
 */
data class Patient(
    var id: Int? = null,
    var gender: String? = null,
    var dob: String? = null,
    var profile_image: String? = null,
    var is_member: Boolean? = null,
    var aadhaar_no: String? = null,
    var registered_on: String? = null,
    var name: String? = null,
    var records_uploaded: String? = null,
    var is_active: Boolean? = null,
    var send_promo_message: Boolean? = null,
    var assigned_chart_type: String? = null,
    var edd: String? = null,
    var lmp: String? = null,
    var dob_not_known: Boolean? = null,
    var uid: String? = null,
    var preferred_language: String? = null,
    var pid: String? = null,
    var child_mobile: String? = null,
    var parent_name: String? = null,
    var email: String? = null,
    var mobile: String? = null,
    var firebase_id: String? = null,
    var primary_doctor: String? = null,
    var parent: Parent? = null,
    var parents:List<Parent>?=null
) : Parcelable {

    /**
     * Replaces the generated toString, so only name is printed and the contact and identity fields
     * stay out of the text.
     */
    override fun toString(): String {
        return "Patient(name=$name)"
    }

    // Nullable non-string values are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        else parcel.writeInt(0)

        // writeString carries null on its own, so string fields need no presence flag.
        parcel.writeString(gender)
        parcel.writeString(dob)
        parcel.writeString(profile_image)

        if (is_member != null) {
            parcel.writeInt(1)
            // A Boolean becomes two ints, for example is_member = false writes 1 then 0, and null
            // writes a single 0.
            parcel.writeInt(if (is_member!!) 1 else 0)
        }
        else parcel.writeInt(0)

        parcel.writeString(aadhaar_no)
        parcel.writeString(registered_on)
        parcel.writeString(name)
        parcel.writeString(records_uploaded)

        if (is_active != null){
            parcel.writeInt(1)
            parcel.writeInt(if (is_active!!) 1 else 0)
        }
        else parcel.writeInt(0)
        if (send_promo_message != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (send_promo_message!!)1 else 0)
        } else parcel.writeInt(0)

        parcel.writeString(assigned_chart_type)
        parcel.writeString(edd)
        parcel.writeString(lmp)

        if (dob_not_known != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (dob_not_known!!) 1 else 0)
        } else parcel.writeInt(0)

        parcel.writeString(uid)
        parcel.writeString(preferred_language)
        parcel.writeString(pid)
        parcel.writeString(child_mobile)
        parcel.writeString(parent_name)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(firebase_id)
        parcel.writeString(primary_doctor)
        if(parent!= null){
            parcel.writeInt(1)
            // The nested Parent is written inline right after primary_doctor, and the reader
            // expects it at that same spot.
            parent!!.writeToParcel(parcel,0)
        }
        else parcel.writeInt(0)

        if(parents !=null){
            parcel.writeInt(1)
            // Writes a flag, then the count, then each element; two parents give 1, 2 and two
            // Parent records, an empty list gives 1, 0, and null gives only 0.
            parcel.writeInt(parents!!.size)
            parents!!.forEach {
                it.writeToParcel(parcel,0)
            }
        }
        else parcel.writeInt(0)

    }

    /**
     * Returning 0 tells the Parcelable contract that no file descriptors are included.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Patient> = Creator()
    }

    class Creator : Parcelable.Creator<Patient> {
        override fun createFromParcel(parcel: Parcel): Patient {
            // Reads the presence flag for id; only when it is nonzero does the next int belong to
            // id.
            var int = parcel.readInt()
            var mid = if (int != 0) parcel.readInt() else null
            var mGender = parcel.readString()
            var mDob = parcel.readString()
            var mProfileImage = parcel.readString()
            // Mirrors the writer: any nonzero stored value is read as true.
            var mMember  = if (parcel.readInt() != 0) parcel.readInt()!= 0 else null
            var mAadhaarNo = parcel.readString()
            var mRegisteredOn = parcel.readString()
            var mName = parcel.readString()
            var mRecordsUploaded = parcel.readString()
            var mActive = if (parcel.readInt() != 0) parcel.readInt()!= 0 else null
            var mPromoMessage = if (parcel.readInt() != 0) parcel.readInt()!= 0 else null
            var mChartType = parcel.readString()
            var mEdd = parcel.readString()
            var mLmp = parcel.readString()
            var mDobNotKnown = if (parcel.readInt() != 0) parcel.readInt()!= 0 else null
            var mUid = parcel.readString()
            var mPreferredLanguage = parcel.readString()
            var mPid = parcel.readString()
            var mChildMobile = parcel.readString()
            var mParentName = parcel.readString()
            var mEmail = parcel.readString()
            var mMobile = parcel.readString()
            var mFireBaseId = parcel.readString()
            var mPrimaryDoctor = parcel.readString()

            var mParent:Parent? = null

            var mParents: ArrayList<Parent>? = null
            // Parent.CREATOR must consume exactly the ints and strings that Parent.writeToParcel
            // wrote, or every later read shifts.
            mParent = if (parcel.readInt() != 0) Parent.CREATOR.createFromParcel(parcel) else null
            if(parcel.readInt()!=0) {
                var size = parcel.readInt()
                mParents= arrayListOf()
                // Counts down from the stored size, so a size of 0 yields an empty list rather
                // than null.
                while (size != 0){
                    mParents.add(Parent.CREATOR.createFromParcel(parcel))
                    size -=1
                }
            }
            // The arguments are positional and must follow the declaration order of the
            // constructor properties.
            return Patient(
                mid,
                mGender,
                mDob,
                mProfileImage,
                mMember,
                mAadhaarNo,
                mRegisteredOn,
                mName,
                mRecordsUploaded,
                mActive,
                mPromoMessage,
                mChartType,
                mEdd,
                mLmp,
                mDobNotKnown,
                mUid,
                mPreferredLanguage,
                mPid,
                mChildMobile,
                mParentName,
                mEmail,
                mMobile,
                mFireBaseId,
                mPrimaryDoctor,
                mParent,
                mParents
            )
        }

        /**
         * Part of the Parcelable.Creator contract: it returns an array of the requested size with
         * every slot null.
         */
        override fun newArray(size: Int): Array<Patient?> {
            return arrayOfNulls(size)
        }
    }
}
