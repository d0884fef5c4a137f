package com.soldarel.connect.chat.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Where the chat lives in the Database:
 * users/{uid}: the chat user's profile (FirebaseUserHelper.getUserInfoHashMap);
 * messages/{uid}/{otherUid}/{messageId}: each user's copy of a one-to-one conversation, the
 * message written to both copies (DBConstants keys, type a sent type);
 * messageStat/{messageId}/{uid}: how far the receiver got (MessageStat);
 * voiceMessageStat/{messageId}/{uid}: true once the receiver listened to a voice message;
 * presence/{uid}: "Online", or the time the user was last seen.
 */
public class FireConstants {
    public static final DatabaseReference mainRef = FirebaseDatabase.getInstance().getReference();
    public static final DatabaseReference usersRef = mainRef.child("users");
    public static final DatabaseReference messagesRef = mainRef.child("messages");
    public static final DatabaseReference messageStatRef = mainRef.child("messageStat");
    public static final DatabaseReference voiceMessageStatRef = mainRef.child("voiceMessageStat");
    public static final DatabaseReference presenceRef = mainRef.child("presence");

    public static final String ONLINE = "Online";
}
