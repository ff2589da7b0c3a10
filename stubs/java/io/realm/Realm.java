/*
 * Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode
 * transformer can't run on a desktop JVM. A small working store: each file keeps its objects as
 * JSON in the app's files folder, written at every commit; objects handed out are the stored
 * ones, so changes made inside a transaction are saved by commitTransaction. The instances open
 * on a file share its objects; once the last one is closed, the next reads the file again. A
 * file stored at an older schema version runs the configured RealmMigration first.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Realm {
    private static File directory;
    private static final Map<String, RealmStore> stores = new HashMap<>();

    private final RealmStore store;
    private final String path;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmStore store, String path) {
        this.store = store;
        this.path = path;
    }

    public static synchronized void init(Context context) {
        directory = context.getApplicationContext().getFilesDir();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (directory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        File file = new File(directory, configuration.getRealmFileName());
        RealmStore store = stores.get(file.getAbsolutePath());
        if (store == null) {
            store = new RealmStore(file, configuration);
            stores.put(file.getAbsolutePath(), store);
        }
        store.openCount++;
        return new Realm(store, file.getAbsolutePath());
    }

    /** How many instances are open on the configuration's file. */
    public static synchronized int getGlobalInstanceCount(RealmConfiguration configuration) {
        RealmStore store = directory == null ? null
                : stores.get(new File(directory, configuration.getRealmFileName()).getAbsolutePath());
        return store == null ? 0 : store.openCount;
    }

    /**
     * No thread is checked here, unlike Realm, which throws IllegalStateException when an instance
     * is used off the thread that opened it.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        store.beginTransaction();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commitTransaction();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancelTransaction();
    }

    /** Stores the object, replacing the stored one with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        store.insertOrReplace(object);
        // The argument itself is returned, unlike Realm, which returns a managed copy and leaves
        // the argument unmanaged.
        return object;
    }

    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
        synchronized (Realm.class) {
            if (!closed && --store.openCount == 0) {
                stores.remove(path);
            }
            closed = true;
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
    }
}
