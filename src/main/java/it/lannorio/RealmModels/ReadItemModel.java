package it.lannorio.RealmModels;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmError;

import it.lannorio.globals.Globals;
import it.lannorio.utils.MyLog;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.it_lannorio_RealmModels_ReadItemModelRealmProxyInterface;

public class ReadItemModel
        extends RealmObject
        implements it_lannorio_RealmModels_ReadItemModelRealmProxyInterface {

    public ReadItemModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    private static RealmConfiguration readItemRealmConfig;

    /**
     * Waits for the global init and builds the config only once. The 3L must stay equal to the
     * last version ReadItemModelMigration upgrades to. On failure the message is logged and null
     * is returned, so callers must check for null.
     */
    public static Realm getReadItemRealm() {
        try {
            Globals.getInstance().waitRealmInitDone();
            if (readItemRealmConfig == null)
                readItemRealmConfig = new RealmConfiguration.Builder()
                        .schemaVersion(3L)
                        .migration(new ReadItemModelMigration())
                        .name("ReadItem.realm")
                        .build();
            Realm readItemsRealm = Realm.getInstance(readItemRealmConfig);
            return readItemsRealm;
        } catch (Exception | RealmError e) {
            MyLog.d("ReadItemModel", e.getMessage());
            return null;
        }
    }
    /**
     * ReadItemModelMigration refers to these fields by name ("murl", "isStarred", "readLater",
     * "lastStarred", "lastReadLater"). A rename needs a new migration step and a higher version
     * number.
     */
    @PrimaryKey
    public String url;
    public String Feed;
    public String Category;
    public String Title;
    public String Img;
    public String murl;
    public Date PubDate;
    public Date ts;

    /**
     * lastReadLater and lastStarred are the version-3 fields that replaced lastClicked.
     */
    public Date lastReadLater;

    public Date lastStarred;

    /**
     * These are boxed, so readers must handle null as well as true and false.
     */
    public Boolean isStarred;
    public Boolean readLater;
    public String realmGet$Category() {
        return this.Category;
    }

    public String realmGet$Feed() {
        return this.Feed;
    }

    public String realmGet$Img() {
        return this.Img;
    }

    public Date realmGet$PubDate() {
        return this.PubDate;
    }

    public String realmGet$Title() {
        return this.Title;
    }

    public Boolean realmGet$isStarred() {
        return this.isStarred;
    }

    public Date realmGet$lastReadLater() {
        return this.lastReadLater;
    }

    public Date realmGet$lastStarred() {
        return this.lastStarred;
    }

    public String realmGet$murl() {
        return this.murl;
    }

    public Boolean realmGet$readLater() {
        return this.readLater;
    }

    public Date realmGet$ts() {
        return this.ts;
    }

    public String realmGet$url() {
        return this.url;
    }

    public void realmSet$Category(String paramString) {
        this.Category = paramString;
    }

    public void realmSet$Feed(String paramString) {
        this.Feed = paramString;
    }

    public void realmSet$Img(String paramString) {
        this.Img = paramString;
    }

    public void realmSet$PubDate(Date paramDate) {
        this.PubDate = paramDate;
    }

    public void realmSet$Title(String paramString) {
        this.Title = paramString;
    }

    public void realmSet$isStarred(Boolean paramBoolean) {
        this.isStarred = paramBoolean;
    }

    public void realmSet$lastReadLater(Date paramDate) {
        this.lastReadLater = paramDate;
    }

    public void realmSet$lastStarred(Date paramDate) {
        this.lastStarred = paramDate;
    }

    public void realmSet$murl(String paramString) {
        this.murl = paramString;
    }

    public void realmSet$readLater(Boolean paramBoolean) {
        this.readLater = paramBoolean;
    }

    public void realmSet$ts(Date paramDate) {
        this.ts = paramDate;
    }

    public void realmSet$url(String paramString) {
        this.url = paramString;
    }


}
