package com.soldarel.connect.chat.model.constants;

/**
 * Keys of a message's fields, in the Database and in the push payload of a new message.
 */
public class DBConstants {
    public static final String MESSAGE_ID = "messageId";
    public static final String FROM_ID = "fromId";
    public static final String TO_ID = "toId";
    public static final String CONTENT = "content";
    public static final String TIMESTAMP = "timestamp";
    public static final String TYPE = "type";
}
