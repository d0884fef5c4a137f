// Stand-in for io.realm.Realm (Realm is served, but its native library exists only for Android
// processors and its bytecode transformer needs Gradle, so Realm.init fails here): one in-memory
// object store, shared by every Realm instance of the process. Objects are kept
// by class; copyToRealmOrUpdate replaces the stored object with the same @PrimaryKey value; writes
// must run inside executeTransaction, as with Realm.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    /** The store: class → stored objects, in insertion order. */
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    private static Context applicationContext;

    final Map<Class<?>, List<RealmObject>> store;
    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Realm keeps its objects in a file of the app's files folder: another install starts empty.
        if (applicationContext != null && !applicationContext.getFilesDir().equals(application.getFilesDir())) {
            STORE.clear();
        }
        applicationContext = application;
    }

    public static synchronized Realm getDefaultInstance() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(STORE);
    }

    /** Runs the transaction at once, on this thread; its writes are seen by every instance. */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            inTransaction.set(true);
            try {
                transaction.execute(this);
            } finally {
                inTransaction.remove();
            }
        }
    }

    /**
     * Every instance reads the one shared store, which is always current, so there is nothing to
     * bring up to date here (with Realm, refresh catches up with other threads' commits).
     */
    public void refresh() {
        checkOpen();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of object and returns the stored copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        Field primaryKey = primaryKeyField(object.getClass());
        if (primaryKey != null && findByPrimaryKey(object.getClass(), primaryKey, readField(primaryKey, object)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + readField(primaryKey, object));
        }
        E copy = newInstance(object);
        copyFields(object, copy);
        objectsOf(object.getClass()).add(copy);
        return copy;
    }

    /**
     * Updates the stored object with the same primary key value from object, or stores a copy of
     * object when there is none; returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field primaryKey = primaryKeyField(object.getClass());
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        RealmObject existing = findByPrimaryKey(object.getClass(), primaryKey, readField(primaryKey, object));
        if (existing == null) return copyToRealm(object);
        copyFields(object, existing);
        @SuppressWarnings("unchecked") E stored = (E) existing;
        return stored;
    }

    /** Deletes every stored object of clazz. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        objectsOf(clazz).clear();
    }

    List<RealmObject> objectsOf(Class<?> clazz) {
        synchronized (store) {
            List<RealmObject> objects = store.get(clazz);
            if (objects == null) {
                objects = new ArrayList<>();
                store.put(clazz, objects);
            }
            return objects;
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!Boolean.TRUE.equals(inTransaction.get())) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void checkOpen() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
    }

    private RealmObject findByPrimaryKey(Class<?> clazz, Field primaryKey, Object value) {
        for (RealmObject stored : objectsOf(clazz)) {
            if (Objects.equals(readField(primaryKey, stored), value)) return stored;
        }
        return null;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    /** The instance fields of clazz and its superclasses up to RealmObject. */
    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object readField(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : persistedFields(from.getClass())) field.set(to, field.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(E object) {
        try {
            @SuppressWarnings("unchecked") Constructor<E> constructor = (Constructor<E>) object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + object.getClass(), e);
        }
    }
}
