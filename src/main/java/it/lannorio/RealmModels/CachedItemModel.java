package it.lannorio.RealmModels;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.it_lannorio_RealmModels_CachedItemModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Holds one cached string payload per key; ts is when it was stored.
 */
public class CachedItemModel extends RealmObject
        implements it_lannorio_RealmModels_CachedItemModelRealmProxyInterface {

    public CachedItemModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * CacheUtils queries these fields by name, so keep the names as they are.
     */
    public String Data;
    @PrimaryKey
    public String key;
    public Date ts;

    public String realmGet$Data() {
        return this.Data;
    }

    public String realmGet$key() {
        return this.key;
    }

    public Date realmGet$ts() {
        return this.ts;
    }

    public void realmSet$Data(String paramString) {
        this.Data = paramString;
    }

    public void realmSet$key(String paramString) {
        this.key = paramString;
    }

    public void realmSet$ts(Date paramDate) {
        this.ts = paramDate;
    }
}
