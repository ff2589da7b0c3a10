package it.lannorio.RealmModels;

import java.util.Date;

import unnamed.cj0;
import unnamed.ej0;
import unnamed.f91;

/**
 * Records a url with its PubDate, plus ts.
 */
public class NotifiedItemModel extends  cj0
       implements  f91 {

    /**
     * a() runs only when this instance is also an ej0; plain instances skip it.
     */
    public NotifiedItemModel () {
        if (this instanceof ej0) {
            ((ej0) this).a();
        }
    }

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
