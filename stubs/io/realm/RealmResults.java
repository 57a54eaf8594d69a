// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. A snapshot list of
// query results (it does not update itself).
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> objects) {
        super(objects);
    }
}
