// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. Base of stored
// objects; its fields are transient so Gson never serializes them.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /**
     * The Realm that stores this object; null while unmanaged.
     */
    transient Realm realm;
    transient boolean deleted;

    /**
     * An unmanaged object is valid; a stored one until it is deleted.
     */
    public final boolean isValid() {
        return !deleted;
    }

    public final boolean isManaged() {
        return realm != null;
    }

    /**
     * The object stays managed but turns invalid, as in Realm.
     */
    public final void deleteFromRealm() {
        realm.remove(this);
        deleted = true;
    }

    public static boolean isValid(Object object) {
        return ((RealmObject) object).isValid();
    }

    public static boolean isManaged(Object object) {
        return ((RealmObject) object).isManaged();
    }

    public static void deleteFromRealm(Object object) {
        ((RealmObject) object).deleteFromRealm();
    }
}
