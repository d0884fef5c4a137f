package com.soldarel.connect.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A conversation this user has; for a one-to-one chat the chatId is the other user's uid. A muted
 * chat posts no notifications for new messages.
 */
public class Chat extends RealmObject {
    @PrimaryKey
    private String chatId;
    private boolean isMuted;

    /**
     * Realm requires a no-arg constructor.
     */
    public Chat() {
    }

    public Chat(String chatId) {
        this.chatId = chatId;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }
}
