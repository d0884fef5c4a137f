// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served): the
// entry to one in-memory tree of values shared by the whole process (MemoryTree). clear() empties
// it and drops its listeners, for tests.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /** Empties the tree and removes every listener (for tests). */
    public void clear() {
        MemoryTree.INSTANCE.clear();
    }
}
