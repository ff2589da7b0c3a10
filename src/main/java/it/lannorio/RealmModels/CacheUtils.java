/*
 * Stores string payloads by key in a separate Realm file, stamped with their write time, and reads
 * them back either as they are or only while they are younger than a given age. Every public
 * method first opens the cache through getCacheRealm, which waits for global Realm setup, builds
 * the shared configuration once, and returns null on any failure. A null cache makes reads return
 * null and writes do nothing.
 */
package it.lannorio.RealmModels;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmError;

import it.lannorio.globals.Globals;

import java.util.Date;

public class CacheUtils {

    /**
     * Built lazily on the first call and then reused; deleteRealmIfMigrationNeeded means a schema
     * change discards cached entries instead of migrating them.
     */
    private static RealmConfiguration cacheRealmConfig;

    private static Realm getCacheRealm() {
        Realm cacheRealm = null;
        try {
            // Blocks until the global Realm setup reports done, so the file is never opened before
            // setup has finished.
            Globals.getInstance().waitRealmInitDone();
            if (cacheRealmConfig == null)
                cacheRealmConfig = new RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("Cache.realm")
                        .build();
            cacheRealm = Realm.getInstance(cacheRealmConfig);

        } catch (Exception | RealmError e) {
            // Any exception or RealmError turns into null, which callers read as "no cache
            // available".
            cacheRealm = null;
        }

        return cacheRealm;
    }

    public static CachedItemModel getCachedObject(String key) {
        Realm cache = getCacheRealm();
        if (cache != null)
            return getCachedObject(cache, key);
        else
            return null;
    }


    public static  void putCachedObject(String key, String data) {
        Realm cache = getCacheRealm();
        if (cache == null)
            return;
        CachedItemModel cachedItemModel = new CachedItemModel();
        cachedItemModel.Data = data;
        cachedItemModel.ts = new Date();
        cachedItemModel.key = key;

        try {
            cache.beginTransaction();
            // Because key is the primary key, writing an existing key replaces that entry and
            // refreshes its ts.
            cache.copyToRealmOrUpdate(cachedItemModel);
            cache.commitTransaction();
        } finally {
            // If beginTransaction or the copy threw, the transaction is still open; it is
            // cancelled before closing, and the exception still propagates.
            if (cache.isInTransaction()) cache.cancelTransaction();
            cache.close();
        }

    }

    private static CachedItemModel getCachedObject(Realm cache, String key) {
        if (cache == null)
            return null;
        return (CachedItemModel) cache.where(CachedItemModel.class).equalTo("key", key).findFirst();
    }

    public static  CachedItemModel getCachedObject(String key, int maxAgeSeconds) {
        Realm cache = getCacheRealm();
        if (cache == null)
            return null;
        CachedItemModel object = getCachedObject(cache, key);
        if (object != null) {
            Date currentDate = new Date();
            long diff = currentDate.getTime() - object.ts.getTime();
            // With maxAgeSeconds 60 the limit is 60000 ms, so an entry written 59 s ago is
            // returned and one written 60 s ago is not; the 1000L multiplier keeps the product in
            // long arithmetic.
            if (diff < (maxAgeSeconds * 1000L))
                return object;
            else {
                cache.close();
                return null;
            }
        }
        cache.close();
        return object;
    }



}
