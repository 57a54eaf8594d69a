// Stand-in for Realm (io.realm): Realm's Android native core can't load on the JVM. Filters and sorts
// the snapshot it was made from, reading fields by name through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(object -> value.equals(get(object, fieldName)));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(object -> value.equals(get(object, fieldName)));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            return filter(object -> ((String) get(object, fieldName)).toLowerCase(Locale.ROOT)
                    .contains(value.toLowerCase(Locale.ROOT)));
        }
        return filter(object -> ((String) get(object, fieldName)).contains(value));
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * A stable sort: equal values keep their stored order.
     */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        int sign = sortOrder == Sort.ASCENDING ? 1 : -1;
        objects.sort((first, second) ->
                sign * ((Comparable<Object>) get(first, fieldName)).compareTo(get(second, fieldName)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    /**
     * Each condition filters the snapshot at once, whereas Realm builds the query and evaluates it
     * only when results are fetched.
     */
    private RealmQuery<E> filter(Predicate<E> predicate) {
        objects.removeIf(predicate.negate());
        return this;
    }

    /**
     * Looks up only a field declared directly on the object's class chain, so a dotted link path,
     * which Realm accepts for a linked object's field, throws IllegalArgumentException here.
     */
    private static Object get(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
    }
}
