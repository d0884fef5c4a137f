// Stand-in for com.google.firebase.database.Query (firebase-database, not served): a location in
// the in-memory tree (MemoryTree), optionally narrowed to the children whose given child equals a
// value, with value listeners that are called on the main thread with what is there.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final List<String> path;
    final String orderByChild;
    final Object equalTo;
    final boolean hasEqualTo;

    Query(List<String> path, String orderByChild, Object equalTo, boolean hasEqualTo) {
        this.path = Collections.unmodifiableList(path);
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
        this.hasEqualTo = hasEqualTo;
    }

    /** Orders the children by the value of their child named childPath. */
    public Query orderByChild(String childPath) {
        return new Query(path, childPath, equalTo, hasEqualTo);
    }

    /** Keeps only the children whose ordering child equals value. */
    public Query equalTo(String value) {
        return new Query(path, orderByChild, value, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Calls the listener now with what is there, and again after each change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.INSTANCE.register(this, listener, false);
        return listener;
    }

    /** Calls the listener once with what is there. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.INSTANCE.register(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.INSTANCE.unregister(this, listener);
    }

    boolean samePlace(Query other) {
        return path.equals(other.path) && Objects.equals(orderByChild, other.orderByChild)
                && hasEqualTo == other.hasEqualTo && Objects.equals(equalTo, other.equalTo);
    }

    /** What this query sees of node: the whole node, or only the children that match. */
    Object filter(Object node) {
        if (!hasEqualTo) return node;
        if (!(node instanceof Map)) return null;
        Map<String, Object> kept = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            Object child = entry.getValue();
            Object compared = child instanceof Map && orderByChild != null ? ((Map<?, ?>) child).get(orderByChild) : null;
            if (Objects.equals(compared, equalTo)) kept.put((String) entry.getKey(), child);
        }
        return kept.isEmpty() ? null : Collections.unmodifiableMap(kept);
    }
}
