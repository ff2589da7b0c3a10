/*
 * Realm record for one cache entry: a string payload, a unique key and its write time.
 */
package it.lannorio.RealmModels;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CachedItemModel extends RealmObject {

    public String Data;
    @PrimaryKey
    public String key;
    public Date ts;

}
