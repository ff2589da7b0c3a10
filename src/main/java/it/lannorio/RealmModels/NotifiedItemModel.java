/*
 * Realm record keyed by a unique url, holding two dates, ts and PubDate.
 */
package it.lannorio.RealmModels;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NotifiedItemModel extends  RealmObject {

    @PrimaryKey
    public String url;
    public Date ts;
    public Date PubDate;

}
