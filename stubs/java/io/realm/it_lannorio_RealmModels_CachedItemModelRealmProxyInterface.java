/*
 * The accessors of CachedItemModel that Realm's annotation processor would have generated (see Realm.java
 * in this folder).
 */
package io.realm;

import java.util.Date;

public interface it_lannorio_RealmModels_CachedItemModelRealmProxyInterface {
    String realmGet$Data();
    String realmGet$key();
    Date realmGet$ts();
    void realmSet$Data(String paramString);
    void realmSet$key(String paramString);
    void realmSet$ts(Date paramDate);
}
