/*
 * Realm record of a user's uid and phone number, with one row per uid as its primary key.
 */
package com.soldarel.connect.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CurrentUserInfo extends RealmObject {
    @PrimaryKey
    private String uid;
    private String phone;

    public CurrentUserInfo(String uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    /**
     * Realm needs this no-argument constructor to build instances when reading rows.
     */
    public CurrentUserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
