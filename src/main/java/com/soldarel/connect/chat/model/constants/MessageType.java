package com.soldarel.connect.chat.model.constants;

/**
 * Message types. Each kind has a sent type (odd, the sender's own copy and what the Database and
 * the push payload carry) and a received type one above it (the receiver's copy).
 */
public class MessageType {
    public static final int SENT_TEXT = 1;
    public static final int RECEIVED_TEXT = 2;
    public static final int SENT_IMAGE = 3;
    public static final int RECEIVED_IMAGE = 4;
    public static final int SENT_VIDEO = 5;
    public static final int RECEIVED_VIDEO = 6;
    public static final int SENT_VOICE_MESSAGE = 9;
    public static final int RECEIVED_VOICE_MESSAGE = 10;
    public static final int SENT_AUDIO = 11;
    public static final int RECEIVED_AUDIO = 12;
    public static final int SENT_CALL_ALERT = 79;
    public static final int RECEIVED_CALL_ALERT = 80;

    public static boolean isSentType(int type) {
        return type % 2 == 1;
    }

    public static boolean isSentText(int type) {
        return type == SENT_TEXT;
    }

    public static boolean isText(int type) {
        return type == SENT_TEXT || type == RECEIVED_TEXT;
    }

    public static boolean isMedia(int type) {
        return type == SENT_IMAGE || type == RECEIVED_IMAGE || type == SENT_VIDEO || type == RECEIVED_VIDEO;
    }

    /** The receiver's type for a sent type; other types are returned as they are. */
    public static int convertSentToReceived(int type) {
        return isSentType(type) ? type + 1 : type;
    }
}
