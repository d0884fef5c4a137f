// Stand-in for io.realm.Sort (Realm is served, but can't run here): the order of RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
