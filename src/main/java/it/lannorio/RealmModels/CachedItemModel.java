package it.lannorio.RealmModels;

import java.util.Date;

import unnamed.cj0;
import unnamed.e91;
import unnamed.ej0;

/**
 * Holds one cached string payload per key; ts is when it was stored.
 */
public class CachedItemModel extends cj0
        implements e91 {

    public CachedItemModel() {
        if (this instanceof ej0) {
            ((ej0) this).a();
        }
    }

    /**
     * CacheUtils queries these fields by name, so keep the names as they are.
     */
    public String Data;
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
