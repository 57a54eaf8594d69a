// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. Letter case in
// string queries.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
