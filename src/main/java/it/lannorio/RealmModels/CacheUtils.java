package it.lannorio.RealmModels;

import io.realm.c;
import io.realm.e;
import io.realm.exceptions.RealmError;

import it.lannorio.globals.Globals;

import java.util.Date;

public class CacheUtils {

    private static e cacheRealmConfig;

    /**
     * Waits for the global init before anything else and builds the config only once. Any
     * Exception or RealmError gives null, so every caller must handle a null cache.
     */
    private static c getCacheRealm() {
        c cacheRealm = null;
        try {
            Globals.getInstance().waitRealmInitDone();
            if (cacheRealmConfig == null)
                cacheRealmConfig = new e.a()
                        .b()
                        .e("Cache.realm")
                        .a();
            cacheRealm = c.D0(cacheRealmConfig);

        } catch (Exception | RealmError e) {
            cacheRealm = null;
        }

        return cacheRealm;
    }

    /**
     * Returns null both when the cache is unavailable and when no item has this key.
     */
    public static CachedItemModel getCachedObject(String key) {
        c cache = getCacheRealm();
        if (cache != null)
            return getCachedObject(cache, key);
        else
            return null;
    }


    /**
     * Does nothing if the cache is unavailable. ts is stamped with the current time, so the
     * max-age check measures from the last write.
     */
    public static  void putCachedObject(String key, String data) {
        c cache = getCacheRealm();
        if (cache == null)
            return;
        CachedItemModel cachedItemModel = new CachedItemModel();
        cachedItemModel.realmSet$Data(data);
        cachedItemModel.realmSet$ts(new Date());
        cachedItemModel.realmSet$key(key);

        cache.beginTransaction();
        cache.s0(cachedItemModel);
        cache.h();

    }

    private static CachedItemModel getCachedObject(c cache, String key) {
        if (cache == null)
            return null;
        // "key" must match the field name in CachedItemModel; renaming the field breaks this
        // lookup.
        return (CachedItemModel) cache.I0(CachedItemModel.class).d("key", key).m();
    }

    public static  CachedItemModel getCachedObject(String key, int maxAgeSeconds) {
        c cache = getCacheRealm();
        if (cache == null)
            return null;
        CachedItemModel object = getCachedObject(cache, key);
        if (object != null) {
            Date currentDate = new Date();
            long diff = currentDate.getTime() - object.realmGet$ts().getTime();
            // The 1000L widens to long so large ages cannot overflow int, e.g. 86400 s gives
            // 86,400,000 ms. Only items strictly younger than the limit are returned.
            if (diff < (maxAgeSeconds * 1000L))
                return object;
            else
                return null;
        }
        return object;
    }



}
