// Stand-in for io.realm.RealmList (Realm is served, but can't run here): the list type of Realm
// objects' to-many fields; in the in-memory Realm a plain list stored with its owner.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
