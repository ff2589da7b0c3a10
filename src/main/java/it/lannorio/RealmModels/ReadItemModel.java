/*
 * Realm record of one item keyed by its url, with feed, category, title, image and dates, plus
 * starred and read-later flags that each have a date. getReadItemRealm opens ReadItem.realm at
 * schema version 3 and upgrades older files through ReadItemModelMigration. If opening fails, it
 * logs the message and returns null.
 */
package it.lannorio.RealmModels;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmError;

import it.lannorio.globals.Globals;
import it.lannorio.utils.MyLog;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ReadItemModel
        extends RealmObject {

    /**
     * Built once on first use and shared by all later calls; its schemaVersion must match the last
     * step that ReadItemModelMigration handles.
     */
    private static RealmConfiguration readItemRealmConfig;

    public static Realm getReadItemRealm() {
        try {
            Globals.getInstance().waitRealmInitDone();
            if (readItemRealmConfig == null)
                readItemRealmConfig = new RealmConfiguration.Builder()
                        .schemaVersion(3L)
                        .migration(new ReadItemModelMigration())
                        .name("ReadItem.realm")
                        .build();
            return Realm.getInstance(readItemRealmConfig);
        } catch (Exception | RealmError e) {
            MyLog.d("ReadItemModel", e.getMessage());
            return null;
        }
    }
    @PrimaryKey
    public String url;
    public String Feed;
    public String Category;
    public String Title;
    public String Img;
    public String murl;
    public Date PubDate;
    public Date ts;

    public Date lastReadLater;

    public Date lastStarred;

    /**
     * Boxed Booleans, so each flag can be null as well as true or false.
     */
    public Boolean isStarred;
    public Boolean readLater;

}
