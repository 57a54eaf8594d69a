// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. A plain list field of
// a stored object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
