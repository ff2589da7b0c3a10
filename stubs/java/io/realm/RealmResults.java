/*
 * Stand-in for Realm's RealmResults (see Realm.java in this folder): a live list of a query's
 * objects. With a change listener it follows the commits on its file.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> items = new ArrayList<>();
    private String contents = "";

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        query.store().listen(this);
    }

    /** Runs the query again; the listeners hear of it when asked to or when the contents changed. */
    void reload(boolean always) {
        List<E> found = query.find();
        StringBuilder now = new StringBuilder();
        synchronized (query.store()) {
            for (E object : found) {
                now.append(System.identityHashCode(object)).append(RealmStore.toJson(object)).append('\n');
            }
        }
        boolean changed = !now.toString().equals(contents);
        items = found;
        contents = now.toString();
        if (always || changed) {
            for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                listener.onChange(this, new OrderedCollectionChangeSet() {
                });
            }
        }
    }
}
