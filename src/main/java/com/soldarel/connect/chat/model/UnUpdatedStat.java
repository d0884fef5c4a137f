package com.soldarel.connect.chat.model;

import io.realm.RealmObject;

/**
 * A message state that could not be written to the Database yet and is retried later. Text and
 * voice states are told apart by isVoiceMessage, so one message may have one row of each.
 */
public class UnUpdatedStat extends RealmObject {
    private String myUid;
    private String messageId;
    private int statToBeUpdated;
    private boolean isVoiceMessage;

    /**
     * Realm requires a no-arg constructor.
     */
    public UnUpdatedStat() {
    }

    public UnUpdatedStat(String myUid, String messageId, int statToBeUpdated, boolean isVoiceMessage) {
        this.myUid = myUid;
        this.messageId = messageId;
        this.statToBeUpdated = statToBeUpdated;
        this.isVoiceMessage = isVoiceMessage;
    }

    public String getMyUid() {
        return myUid;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getStatToBeUpdated() {
        return statToBeUpdated;
    }

    public boolean isVoiceMessage() {
        return isVoiceMessage;
    }
}
