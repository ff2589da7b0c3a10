/*
 * The accessors of ReadItemModel that Realm's annotation processor would have generated (see Realm.java
 * in this folder).
 */
package io.realm;

import java.util.Date;

public interface it_lannorio_RealmModels_ReadItemModelRealmProxyInterface {
    String realmGet$Category();
    String realmGet$Feed();
    String realmGet$Img();
    Date realmGet$PubDate();
    String realmGet$Title();
    Boolean realmGet$isStarred();
    Date realmGet$lastReadLater();
    Date realmGet$lastStarred();
    String realmGet$murl();
    Boolean realmGet$readLater();
    Date realmGet$ts();
    String realmGet$url();
    void realmSet$Category(String paramString);
    void realmSet$Feed(String paramString);
    void realmSet$Img(String paramString);
    void realmSet$PubDate(Date paramDate);
    void realmSet$Title(String paramString);
    void realmSet$isStarred(Boolean paramBoolean);
    void realmSet$lastReadLater(Date paramDate);
    void realmSet$lastStarred(Date paramDate);
    void realmSet$murl(String paramString);
    void realmSet$readLater(Boolean paramBoolean);
    void realmSet$ts(Date paramDate);
    void realmSet$url(String paramString);
}
