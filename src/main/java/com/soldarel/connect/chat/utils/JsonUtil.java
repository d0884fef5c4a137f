package com.soldarel.connect.chat.utils;

import com.google.gson.Gson;
import com.soldarel.connect.chat.model.PhoneNumber;
import com.soldarel.connect.chat.model.RealmLocation;

import java.util.Arrays;

import io.realm.RealmList;

/**
 * Reads the JSON parts of a chat push payload: a contact's numbers ([{"number": "..."}, ...]) and
 * a location ({"name", "address", "lat", "lng"}).
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static RealmList<PhoneNumber> getPhoneNumbersList(String json) {
        RealmList<PhoneNumber> numbers = new RealmList<>();
        PhoneNumber[] parsed = GSON.fromJson(json, PhoneNumber[].class);
        if (parsed != null) numbers.addAll(Arrays.asList(parsed));
        return numbers;
    }

    public static RealmLocation getRealmLocationFromJson(String json) {
        return GSON.fromJson(json, RealmLocation.class);
    }
}
