/*
 * Keeps track of which news links have already produced a notification, storing each as a
 * NotifiedItemModel row in the Realm obtained from ReadItemModel and mirroring the links in an
 * in-memory list. updateOldestTime fills that list with links whose publication time is at or
 * after a cutoff, saveNotifiedItem writes a row and appends to the list, and isNotified asks Realm
 * first, using the list only when no Realm is available.
 */
package it.lannorio.DataBase;

import io.realm.Realm;
import io.realm.RealmResults;

import it.lannorio.RealmModels.NotifiedItemModel;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.models.NewsItem;

import java.util.ArrayList;
import java.util.Date;

public class NotifiedItemManager {

    private Date oldestItem;
    private ArrayList<String> notifiedItems;

    public static NotifiedItemManager notifiedItemManager;

    public static NotifiedItemManager getInstance() {
        if(notifiedItemManager == null) {
            notifiedItemManager = new NotifiedItemManager();
        }
        return notifiedItemManager;
    }

    public ArrayList<String> getNotifiedItems() {
        return notifiedItems;
    }

    public boolean isNotified(NewsItem newsItem) {
        return isNotified(newsItem.link);
    }

    /**
     * Returns true for a link with a stored row; the list is consulted only when getReadItemRealm
     * gives null, and gives false before updateOldestTime has filled it.
     */
    public boolean isNotified(String url) {
        Realm realm = ReadItemModel.getReadItemRealm();
        if (realm!=null) {
            NotifiedItemModel ritem = realm.where(NotifiedItemModel.class).equalTo("url", url).findFirst();
            realm.close();
            return (ritem != null);
        }
        return notifiedItems != null && notifiedItems.contains(url);
    }

    public void saveNotifiedItem(NewsItem newsItem) {
        Realm realm= ReadItemModel.getReadItemRealm();
        if (realm!=null) {
            NotifiedItemModel notifiedItemModel = new NotifiedItemModel();
            // A missing publication date falls back to the current time, so the row still has a
            // PubDate for the cutoff query in updateOldestTime.
            notifiedItemModel.PubDate = newsItem.date!=null?newsItem.date:new Date();
            notifiedItemModel.url = newsItem.link;
            notifiedItemModel.ts = new Date();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(notifiedItemModel);
            realm.commitTransaction();
            realm.close();
        }
        if (notifiedItems!=null){
            notifiedItems.add(newsItem.link);
        }
    }

    public void updateOldestTime(Date Newestitems) {
        // The cutoff only moves earlier: a later date leaves the list untouched, while an earlier
        // one replaces the list and reloads every row from that date on.
        if(this.oldestItem == null || this.oldestItem.after(Newestitems)) {
            this.oldestItem = Newestitems;
            this.notifiedItems = new ArrayList<String>();

            final Realm realm = ReadItemModel.getReadItemRealm();
            if (realm != null) {
                RealmResults<NotifiedItemModel> result = realm.where(NotifiedItemModel.class).greaterThanOrEqualTo("PubDate", this.oldestItem).findAll();
                for (NotifiedItemModel item : result) {
                    notifiedItems.add(item.url);
                }
                realm.close();
            }
        }
    }
}
