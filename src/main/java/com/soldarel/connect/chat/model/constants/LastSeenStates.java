package com.soldarel.connect.chat.model.constants;

/**
 * What this user last wrote to its presence in the Database (0 when nothing yet).
 */
public class LastSeenStates {
    public static final int ONLINE = 1;
    public static final int LAST_SEEN = 2;
}
