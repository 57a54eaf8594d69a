// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. An in-memory store
// of objects; nothing is written to disk.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static Realm defaultInstance;
    private final List<RealmObject> objects = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Each call starts a new, empty store (one per Application start).
     */
    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Runs at once on the calling thread; there is no rollback.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * The query works on a snapshot of the objects stored now.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) {
                found.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(found);
    }

    /**
     * Stores the object itself (no copy) and marks it managed.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        RealmObject realmObject = (RealmObject) object;
        realmObject.realm = this;
        objects.add(realmObject);
        return object;
    }

    void remove(RealmObject object) {
        objects.remove(object);
    }

    /**
     * The store outlives its instances, so closing keeps every object.
     */
    public void close() {
    }
}
