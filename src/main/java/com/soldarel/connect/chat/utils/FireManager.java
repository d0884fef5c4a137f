/*
 * Carries the chat's traffic with the Firebase Realtime Database for the signed-in user.
 * sendMessage writes a local Message to both users' copies of a conversation and marks it SENT in
 * Realm. saveNewMessages turns a fetched conversation snapshot into Realm messages, converting the
 * other user's sent types to received types. The stat, read and presence methods write single
 * values and report back through OnComplete. Some of them also record the outcome in Realm or in
 * ChatPreferencesManager, so the local state follows what the Database accepted.
 */
package com.soldarel.connect.chat.utils;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ServerValue;
import com.soldarel.connect.chat.model.Message;
import com.soldarel.connect.chat.model.constants.DBConstants;
import com.soldarel.connect.chat.model.constants.LastSeenStates;
import com.soldarel.connect.chat.model.constants.MessageStat;
import com.soldarel.connect.chat.model.constants.MessageType;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat's writes to and reads from the Database (layout in FireConstants), as the signed-in
 * chat user.
 */
public class FireManager {
    /**
     * Each asynchronous write reports back through this callback, with true only when the Database
     * accepted the write.
     */
    public interface OnComplete {
        void onComplete(boolean isSuccessful);
    }

    /** The signed-in chat user's uid, or null when no one is signed in. */
    public static String getUid() {
        // Reads Firebase Auth's current user on each call, so the result follows sign-in and
        // sign-out without any caching here.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /** Writes the message into both users' copies of the conversation; on success it is SENT. */
    public static void sendMessage(Message message, OnComplete onComplete) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(DBConstants.MESSAGE_ID, message.getMessageId());
        fields.put(DBConstants.FROM_ID, message.getFromId());
        fields.put(DBConstants.TO_ID, message.getToId());
        fields.put(DBConstants.CONTENT, message.getContent());
        // The timestamp must be a numeric string, such as "1700000000000". Otherwise parseLong
        // throws before anything is written.
        fields.put(DBConstants.TIMESTAMP, Long.parseLong(message.getTimestamp()));
        fields.put(DBConstants.TYPE, message.getType());
        Map<String, Object> update = new HashMap<>();
        // The two paths go through one updateChildren call, so the sender's and the receiver's
        // copies are written together or not at all.
        update.put(message.getFromId() + "/" + message.getToId() + "/" + message.getMessageId(), fields);
        update.put(message.getToId() + "/" + message.getFromId() + "/" + message.getMessageId(), fields);
        FireConstants.messagesRef.updateChildren(update).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Only a successful write moves the local stat from PENDING to SENT. A failed one
                // leaves it for a later retry.
                RealmHelper.getInstance().updateMessageStatLocally(message.getMessageId(), MessageStat.SENT);
            }
            onComplete.onComplete(task.isSuccessful());
        });
    }

    /**
     * Stores in Realm the messages of this user's copy of a conversation (messages/{myUid}/{chatId})
     * that it does not have yet. The other user's messages are kept with their received type.
     */
    public static void saveNewMessages(DataSnapshot conversation, String myUid, String chatId) {
        RealmHelper realmHelper = RealmHelper.getInstance();
        for (DataSnapshot child : conversation.getChildren()) {
            String messageId = child.getKey();
            // A message already in Realm, or one the user deleted, is skipped. Reading the same
            // snapshot twice therefore stores nothing twice and brings back nothing deleted.
            if (realmHelper.getMessage(messageId, chatId) != null || realmHelper.getDeletedMessage(messageId) != null) {
                continue;
            }
            Object type = child.child(DBConstants.TYPE).getValue();
            // An entry without a type is not taken as a message.
            if (type == null) continue;
            Message message = new Message();
            message.setMessageId(messageId);
            message.setChatId(chatId);
            // String.valueOf turns a missing field into the text "null" rather than a null
            // reference.
            message.setFromId(String.valueOf(child.child(DBConstants.FROM_ID).getValue()));
            message.setToId(String.valueOf(child.child(DBConstants.TO_ID).getValue()));
            message.setContent(String.valueOf(child.child(DBConstants.CONTENT).getValue()));
            message.setTimestamp(String.valueOf(child.child(DBConstants.TIMESTAMP).getValue()));
            // The Database returns whole numbers as Long, so the value is read through Number.
            int sentType = ((Number) type).intValue();
            // The user's own messages keep their sent type. The other user's are stored shifted by
            // one, for example SENT_IMAGE 3 becomes RECEIVED_IMAGE 4.
            if (myUid.equals(message.getFromId())) {
                message.setType(sentType);
                message.setMessageStat(MessageStat.SENT);
            } else {
                message.setType(MessageType.convertSentToReceived(sentType));
                message.setMessageStat(MessageStat.RECEIVED);
            }
            // Only received images and videos start as NOT_STARTED and wait for a download.
            // isMedia excludes voice messages and audio, so those, like text, are stored as
            // STAT_DONE.
            message.setDownloadUploadStat(MessageType.isMedia(message.getType())
                    && !MessageType.isSentType(message.getType())
                    ? DownloadManager.STAT_NOT_STARTED : DownloadManager.STAT_DONE);
            realmHelper.saveMessage(message);
        }
    }

    /**
     * Writes the receiver's progress to messageStat/{messageId}/{myUid}, replacing any earlier
     * value.
     */
    public static void updateMessageStat(String myUid, String messageId, int stat, OnComplete onComplete) {
        FireConstants.messageStatRef.child(messageId).child(myUid).setValue(stat)
                .addOnCompleteListener(task -> onComplete.onComplete(task.isSuccessful()));
    }

    /**
     * Records that this user listened to the voice message by writing true under
     * voiceMessageStat/{messageId}/{myUid}.
     */
    public static void updateVoiceMessageStat(String myUid, String messageId, OnComplete onComplete) {
        FireConstants.voiceMessageStatRef.child(messageId).child(myUid).setValue(true)
                .addOnCompleteListener(task -> onComplete.onComplete(task.isSuccessful()));
    }

    /**
     * Marks the other user's messages in this chat as read, here and in the Database (a state
     * that fails to reach it is kept, and NetworkJobService is scheduled to retry it), and removes the chat's
     * notification.
     */
    public static void setMessagesAsRead(Context context, String chatId) {
        String myUid = getUid();
        // With no signed-in user, nothing is marked and the notification stays.
        if (myUid == null) return;
        for (Message message : RealmHelper.getInstance().getUnreadReceivedMessages(chatId)) {
            String messageId = message.getMessageId();
            // The local stat is set to READ before the network write, so the conversation shows
            // the message as read even when the write fails.
            RealmHelper.getInstance().updateMessageStatLocally(messageId, MessageStat.READ);
            updateMessageStat(myUid, messageId, MessageStat.READ, success -> {
                if (!success) {
                    // A failed write is kept as an UnUpdatedStat row and a retry request is
                    // scheduled.
                    RealmHelper.getInstance().saveUnUpdatedMessageStat(myUid, messageId, MessageStat.READ);
                    ServiceHelper.startUpdateMessageStatRequest(context, myUid, messageId, chatId, MessageStat.READ);
                }
            });
        }
        // The chat's notification is removed even when some writes are still pending.
        new NotificationHelper(context).cancelNotification(chatId);
    }

    public static void setOnlineStatus() {
        String uid = getUid();
        if (uid == null) return;
        // The local last-seen state changes only after the Database accepted the value, so it
        // reflects what was last stored there.
        FireConstants.presenceRef.child(uid).setValue(FireConstants.ONLINE).addOnSuccessListener(unused ->
                ChatPreferencesManager.setLastSeenState(LastSeenStates.ONLINE));
    }

    public static void setLastSeen() {
        String uid = getUid();
        if (uid == null) return;
        // ServerValue.TIMESTAMP has the server fill in its own time in milliseconds, independent
        // of the device clock.
        FireConstants.presenceRef.child(uid).setValue(ServerValue.TIMESTAMP).addOnSuccessListener(unused ->
                ChatPreferencesManager.setLastSeenState(LastSeenStates.LAST_SEEN));
    }
}
