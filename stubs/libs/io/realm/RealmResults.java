// Stand-in for io.realm.RealmResults (Realm is served, but can't run here): the objects a
// RealmQuery of the in-memory Realm found, as they were when the query ran (Realm's results
// follow later writes; these keep the objects found, which themselves stay the stored ones).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes these objects from the Realm; must run inside a transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<RealmObject> stored = realm.objectsOf(clazz);
        boolean deleted = false;
        synchronized (realm.store) {
            for (E object : objects) {
                deleted |= stored.removeIf(candidate -> candidate == object);
            }
        }
        objects.clear();
        return deleted;
    }
}
