/*
 * Stores a single number string as a Realm object and lets it travel in a Parcel, where that one
 * string is the whole payload written and read.
 */
package com.soldarel.connect.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * One phone number of a shared contact; Parcelable as the checkable items of ExpandableContact.
 */
public class PhoneNumber extends RealmObject implements Parcelable {
    private String number;

    public PhoneNumber() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, so a field added to one
     * method must be added to the other at the same place.
     */
    protected PhoneNumber(Parcel in) {
        number = in.readString();
    }

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel in) {
            return new PhoneNumber(in);
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
