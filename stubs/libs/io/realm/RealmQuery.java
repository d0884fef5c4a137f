// Stand-in for io.realm.RealmQuery (Realm is served, but can't run here): filters the objects of
// one class in the in-memory Realm by field values (read by reflection under the field names).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Each find scans the class's stored objects against every condition; findAll returns a copy of
 * the matches, which does not follow later writes as Realm's live results do.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEquals(fieldName, value);
    }

    /** Orders the results by the field (strings lexically, numbers by value; nulls first). */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        // A dotted link path, which Realm accepts, throws here: only fields of the class and its
        // superclasses are found.
        Field field = Realm.field(clazz, fieldName);
        Comparator<Object> byField = Comparator.comparing(object -> (Comparable) Realm.readField(field, object),
                Comparator.nullsFirst(Comparator.<Comparable>naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    /** The largest value of a numeric field, or null when nothing matches. */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E object : matching()) {
            Number value = (Number) Realm.readField(field, object);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) max = value;
        }
        return max;
    }

    public E findFirst() {
        List<E> found = matching();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, matching());
    }

    private RealmQuery<E> addEquals(String fieldName, Object value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(object -> Objects.equals(Realm.readField(field, object), value));
        return this;
    }

    private List<E> matching() {
        List<E> found = new ArrayList<>();
        List<RealmObject> stored = realm.objectsOf(clazz);
        synchronized (realm.store) {
            for (RealmObject object : stored) {
                boolean matches = true;
                for (Predicate<Object> condition : conditions) {
                    if (!condition.test(object)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) found.add(clazz.cast(object));
            }
        }
        if (order != null) found.sort(order);
        return found;
    }
}
