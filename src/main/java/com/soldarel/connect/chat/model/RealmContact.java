package com.soldarel.connect.chat.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A shared contact card: a name and its phone numbers.
 */
public class RealmContact extends RealmObject {
    private String name;
    private RealmList<PhoneNumber> realmList;

    /**
     * Realm requires a no-arg constructor.
     */
    public RealmContact() {
    }

    public RealmContact(String name, RealmList<PhoneNumber> realmList) {
        this.name = name;
        this.realmList = realmList;
    }
}
