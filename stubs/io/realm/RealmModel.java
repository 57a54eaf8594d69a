// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. Marker of stored classes.
package io.realm;

public interface RealmModel {
}
