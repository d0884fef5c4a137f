// Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served). The
// in-memory tree has no permissions and no network, so it never cancels a listener; the class
// exists for the listeners' onCancelled signature.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
