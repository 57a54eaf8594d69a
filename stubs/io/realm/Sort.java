// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. Sort order of queries.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
