package com.soldarel.connect.chat.model.constants;

/**
 * How far a message got: written locally, stored in the Database, received by the other user,
 * read by the other user.
 */
public class MessageStat {
    public static final int PENDING = 0;
    public static final int SENT = 1;
    public static final int RECEIVED = 2;
    public static final int READ = 3;
}
