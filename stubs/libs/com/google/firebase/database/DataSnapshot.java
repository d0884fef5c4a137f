// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served): the
// value found at a location of the in-memory tree when a listener was called.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final DatabaseReference ref;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(DatabaseReference ref, Object value, String orderByChild) {
        this.ref = ref;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** Map<String, Object> for a node, String/Long/Double/Boolean for a leaf, null when absent. */
    public Object getValue() {
        return value;
    }

    /** The value converted to valueType (through Gson), or null when absent. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        return GSON.fromJson(GSON.toJsonTree(value), valueType);
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node, null);
    }

    /** The children, ordered by the query's ordering child, else by key (numeric keys first). */
    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) return Collections.emptyList();
        List<String> keys = new ArrayList<>();
        for (Object key : ((Map<?, ?>) value).keySet()) keys.add((String) key);
        Comparator<String> byKey = DataSnapshot::compareKeys;
        if (orderByChild != null) {
            Map<?, ?> map = (Map<?, ?>) value;
            keys.sort(Comparator.<String, String>comparing(key -> {
                Object child = map.get(key);
                Object ordering = child instanceof Map ? ((Map<?, ?>) child).get(orderByChild) : null;
                return ordering == null ? "" : String.valueOf(ordering);
            }).thenComparing(byKey));
        } else {
            keys.sort(byKey);
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys) children.add(child(key));
        return children;
    }

    private static int compareKeys(String a, String b) {
        Long numberA = asInteger(a);
        Long numberB = asInteger(b);
        if (numberA != null && numberB != null) return Long.compare(numberA, numberB);
        if (numberA != null) return -1;
        if (numberB != null) return 1;
        return a.compareTo(b);
    }

    private static Long asInteger(String key) {
        try {
            long number = Long.parseLong(key);
            return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
