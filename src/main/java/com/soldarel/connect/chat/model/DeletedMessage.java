/*
 * Realm record holding only a message id, keyed by that id so each id is stored at most once.
 */
package com.soldarel.connect.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeletedMessage extends RealmObject {
    @PrimaryKey
    private String messageId;

    public DeletedMessage(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Realm needs this no-argument constructor.
     */
    public DeletedMessage() {
    }

    public String getMessageId() {
        return messageId;
    }
}
