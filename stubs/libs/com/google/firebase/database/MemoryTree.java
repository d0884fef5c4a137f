// Stand-in for the storage behind Firebase Realtime Database (com.google.firebase:firebase-database,
// not served): one in-memory tree of values for the whole process, and the registry of listeners
// that are told, on the main thread, what is at their location after each write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class MemoryTree {
    static final MemoryTree INSTANCE = new MemoryTree();

    private static final Gson GSON = new Gson();

    /**
     * The root node. Nodes are maps of String to node or leaf (String, Long, Double, Boolean).
     * Every write replaces the maps along the written path by new ones (copy on write), so a
     * snapshot handed out earlier keeps the value it was made with.
     */
    private Map<String, Object> root = Collections.emptyMap();

    private final List<Registration> registrations = new ArrayList<>();

    private Handler mainHandler;

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        Object lastValue;
        boolean delivered;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    private MemoryTree() {
    }

    // ---- reading

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
            if (node == null) return null;
        }
        return node;
    }

    // ---- writing

    /** Sets the value at path (null removes it) and tells the listeners what changed. */
    void write(List<String> path, Object value) {
        Map<List<String>, Object> one = new HashMap<>();
        one.put(path, value);
        writeAll(one);
    }

    /** Applies several writes as one change, then tells the listeners once. */
    void writeAll(Map<List<String>, Object> writes) {
        List<Runnable> deliveries;
        synchronized (this) {
            long now = System.currentTimeMillis();
            Map<String, Object> newRoot = root;
            for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
                Object converted = toTreeValue(entry.getValue(), now);
                newRoot = asMap(setAt(newRoot, entry.getKey(), 0, converted));
            }
            root = newRoot;
            deliveries = collectDeliveries();
        }
        post(deliveries);
    }

    synchronized void clear() {
        root = Collections.emptyMap();
        registrations.clear();
    }

    private static Map<String, Object> asMap(Object node) {
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) node;
            return map;
        }
        return Collections.emptyMap();
    }

    /** Returns a copy of node with value set at path[index..]; empty maps are dropped. */
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> copy = new HashMap<>(asMap(node));
        String key = path.get(index);
        Object child = setAt(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    /**
     * Turns what the app writes into tree values: maps stay maps, lists become maps keyed by
     * index, Integer/Short/Byte become Long, Float becomes Double, ServerValue.TIMESTAMP becomes
     * the time of the write, and other objects go through Gson to maps.
     */
    static Object toTreeValue(Object value, long now) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (ServerValue.TIMESTAMP.equals(map)) return now;
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = toTreeValue(entry.getValue(), now);
                if (child != null) out.put(String.valueOf(entry.getKey()), child);
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        if (value instanceof Iterable) {
            Map<String, Object> out = new HashMap<>();
            int i = 0;
            for (Object item : (Iterable<?>) value) {
                Object child = toTreeValue(item, now);
                if (child != null) out.put(String.valueOf(i), child);
                i++;
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        return fromJson(GSON.toJsonTree(value));
    }

    /** Gson's tree of an object, as tree values: whole numbers become Long, others Double. */
    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) out.put(entry.getKey(), child);
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        if (json.isJsonArray()) {
            Map<String, Object> out = new HashMap<>();
            int i = 0;
            for (JsonElement item : json.getAsJsonArray()) {
                Object child = fromJson(item);
                if (child != null) out.put(String.valueOf(i), child);
                i++;
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            if (number == Math.rint(number) && Math.abs(number) < 9.0E15) return (long) number;
            return number;
        }
        return primitive.getAsString();
    }

    // ---- listeners

    void register(Query query, ValueEventListener listener, boolean single) {
        List<Runnable> deliveries;
        synchronized (this) {
            registrations.add(new Registration(query, listener, single));
            deliveries = collectDeliveries();
        }
        post(deliveries);
    }

    synchronized void unregister(Query query, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.samePlace(query)) it.remove();
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    /** For each registration whose value changed (or was never delivered), one delivery. */
    private List<Runnable> collectDeliveries() {
        List<Runnable> deliveries = new ArrayList<>();
        for (Registration registration : new ArrayList<>(registrations)) {
            Object value = registration.query.filter(read(registration.query.path));
            if (registration.delivered && Objects.equals(value, registration.lastValue)) continue;
            registration.delivered = true;
            registration.lastValue = value;
            if (registration.single) registrations.remove(registration);
            DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), value, registration.query.orderByChild);
            deliveries.add(() -> {
                if (registration.single || isRegistered(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            });
        }
        return deliveries;
    }

    private void post(List<Runnable> deliveries) {
        if (deliveries.isEmpty()) return;
        Handler handler;
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            handler = mainHandler;
        }
        for (Runnable delivery : deliveries) handler.post(delivery);
    }
}
