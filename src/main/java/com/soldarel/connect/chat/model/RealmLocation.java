package com.soldarel.connect.chat.model;

import io.realm.RealmObject;

/**
 * A shared location: a place's name and address and its coordinates.
 */
public class RealmLocation extends RealmObject {
    private String name;
    private String address;
    private double lat;
    private double lng;

    /**
     * Realm requires a no-arg constructor.
     */
    public RealmLocation() {
    }
}
