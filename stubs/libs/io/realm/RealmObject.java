// Stand-in for io.realm.RealmObject (Realm is served, but its native library and its bytecode
// transformer can't run here): the base class of the objects the in-memory Realm stores. Fields
// are read and written by reflection, under the field names, as Realm does.
package io.realm;

public abstract class RealmObject {
}
