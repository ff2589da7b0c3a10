package it.lannorio.RealmModels;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.it_lannorio_RealmModels_NotifiedItemModelRealmProxyInterface;

/**
 * Records a url with its PubDate, plus ts.
 */
public class NotifiedItemModel extends  RealmObject
       implements  it_lannorio_RealmModels_NotifiedItemModelRealmProxyInterface {

    /**
     * realm$injectObjectContext() runs only when this instance is also a RealmObjectProxy; plain instances skip it.
     */
    public NotifiedItemModel () {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @PrimaryKey
    public String url;
    public Date ts;
    public Date PubDate;

    public Date realmGet$PubDate() {
        return this.PubDate;
    }

    public Date realmGet$ts() {
        return this.ts;
    }

    public String realmGet$url() {
        return this.url;
    }

    public void realmSet$PubDate(Date paramDate) {
        this.PubDate = paramDate;
    }

    public void realmSet$ts(Date paramDate) {
        this.ts = paramDate;
    }

    public void realmSet$url(String paramString) {
        this.url = paramString;
    }
}
