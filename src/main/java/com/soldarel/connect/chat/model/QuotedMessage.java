/*
 * Holds a copy of five fields of a Message, filled only through the static factory because the
 * fields have no setters.
 */
package com.soldarel.connect.chat.model;

import io.realm.RealmObject;

/**
 * The part of an earlier message that a reply quotes, kept with the reply.
 */
public class QuotedMessage extends RealmObject {
    private String messageId;
    private String fromId;
    private String content;
    private int type;
    private String timestamp;

    public QuotedMessage() {
    }

    /**
     * Takes a snapshot by value, so later changes to the source message leave the quote as it was;
     * a null message throws here.
     */
    public static QuotedMessage messageToQuotedMessage(Message message) {
        QuotedMessage quotedMessage = new QuotedMessage();
        quotedMessage.messageId = message.getMessageId();
        quotedMessage.fromId = message.getFromId();
        quotedMessage.content = message.getContent();
        quotedMessage.type = message.getType();
        quotedMessage.timestamp = message.getTimestamp();
        return quotedMessage;
    }
}
