/*
 * A named contact group whose children are its phone numbers, for an expandable list in which each
 * number can be checked on its own.
 */
package com.soldarel.connect.chat.model;

import android.os.Parcelable;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import io.realm.RealmList;

public class ExpandableContact extends MultiCheckExpandableGroup implements Parcelable {
    public ExpandableContact(String title, RealmList<PhoneNumber> items) {
        super(title, items);
    }
}
