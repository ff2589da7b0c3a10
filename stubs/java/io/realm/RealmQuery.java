/*
 * Stand-in for Realm's RealmQuery (see Realm.java in this folder). Conditions are joined by AND
 * unless or() stands between them; beginGroup and endGroup bracket them.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(Object value);
    }

    private static final Object OR = new Object();
    private static final Object BEGIN = new Object();
    private static final Object END = new Object();

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Object> tokens = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(final String fieldName, final Condition condition) {
        // Only the field's name is checked here, unlike Realm, which also throws
        // IllegalArgumentException when the value's type does not fit the field; this stub then
        // matches nothing, or throws ClassCastException when a Date condition is tested.
        final Field field = field(fieldName);
        tokens.add(new Condition() {
            @Override
            public boolean test(Object object) {
                return condition.test(RealmStore.get(field, object));
            }
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object v) {
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object v) {
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final Date value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && ((Date) v).after(value);
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final Date value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && !((Date) v).before(value);
            }
        });
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(END);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        field(fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(this);
        results.reload(false);
        return results;
    }

    /** The results fill in on the main thread, then the change listeners are called. */
    public RealmResults<E> findAllAsync() {
        checkGroups();
        final RealmResults<E> results = new RealmResults<>(this);
        store.post(new Runnable() {
            @Override
            public void run() {
                results.reload(true);
            }
        });
        return results;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return find().size();
    }

    RealmStore store() {
        return store;
    }

    List<E> find() {
        checkGroups();
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (E object : store.table(clazz)) {
                int[] position = {0};
                if (matches(object, position)) {
                    found.add(object);
                }
            }
        }
        if (sortField != null) {
            final Field field = field(sortField);
            Collections.sort(found, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) RealmStore.get(field, a);
                    Comparable<Object> y = (Comparable<Object>) RealmStore.get(field, b);
                    int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return found;
    }

    private Field field(String name) {
        for (Field field : RealmStore.fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private void checkGroups() {
        int depth = 0;
        for (Object token : tokens) {
            depth += token == BEGIN ? 1 : token == END ? -1 : 0;
            if (depth < 0) {
                throw new UnsupportedOperationException("endGroup() without beginGroup()");
            }
        }
        if (depth != 0) {
            throw new UnsupportedOperationException("Missing right-parenthesis: beginGroup() without endGroup()");
        }
    }

    /** expression := term (OR term)*; term := factor+; factor := condition | BEGIN expression END. */
    private boolean matches(Object object, int[] position) {
        boolean result = term(object, position);
        while (position[0] < tokens.size() && tokens.get(position[0]) == OR) {
            position[0]++;
            result |= term(object, position);
        }
        return result;
    }

    private boolean term(Object object, int[] position) {
        boolean result = true;
        while (position[0] < tokens.size() && tokens.get(position[0]) != OR && tokens.get(position[0]) != END) {
            Object token = tokens.get(position[0]++);
            if (token == BEGIN) {
                result &= matches(object, position);
                position[0]++;
            } else {
                result &= ((Condition) token).test(object);
            }
        }
        return result;
    }
}
