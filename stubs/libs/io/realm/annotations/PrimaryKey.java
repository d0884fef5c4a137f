// Stand-in for io.realm.annotations.PrimaryKey (Realm is served, but its native library and its
// bytecode transformer can't run here): marks the field that copyToRealmOrUpdate matches on. Kept
// at run time, since the in-memory Realm finds it by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
