/*
 * The accessors of NotifiedItemModel that Realm's annotation processor would have generated (see Realm.java
 * in this folder).
 */
package io.realm;

import java.util.Date;

public interface it_lannorio_RealmModels_NotifiedItemModelRealmProxyInterface {
    Date realmGet$PubDate();
    Date realmGet$ts();
    String realmGet$url();
    void realmSet$PubDate(Date paramDate);
    void realmSet$ts(Date paramDate);
    void realmSet$url(String paramString);
}
