/*
 * Tracks per-link read, starred and read-later state for news items, persisting each as a
 * ReadItemModel row in Realm and mirroring the URLs in three in-memory lists that updateOldestTime
 * fills from rows at or after a cutoff publication time. Each write follows one pattern: look up
 * the row by url, change or create it inside a transaction, roll back any open transaction and
 * close the Realm in finally, then update the matching list and tell every registered
 * ReadItemListener. Star and read-later queries check the lists first and fall back to Realm only
 * for items published at or before the cutoff.
 */
package it.lannorio.DataBase;

import io.realm.Realm;
import io.realm.RealmResults;

import it.lannorio.MobileServices;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.models.NewsItem;
import it.lannorio.utils.MyLog;

import java.util.ArrayList;
import java.util.Date;

public class ReadItemManager {

    private static ReadItemManager mReadItemManager;
    /**
     * Earliest publication time loaded into the lists; null until the first updateOldestTime call.
     */
    private Date oldestItem;

    /**
     * The three lists stay null until updateOldestTime runs, and every writer skips a list while
     * it is null.
     */
    private ArrayList<String> readItems;
    private ArrayList<String> starredItems;
    private ArrayList<String> readLaterItems;
    /**
     * Listeners run synchronously, in registration order, on the calling thread; duplicates are
     * allowed, so a listener added twice is told twice.
     */
    private ArrayList<ReadItemListener> readItemListeners = new ArrayList<ReadItemListener>();

    /**
     * Receives the url of a changed item, or null when updateOldestTime has rebuilt all lists.
     */
    public interface ReadItemListener {
        void newItemRead(String url);
    }

    /**
     * Lazily creates the shared instance on first call; its lists stay null until updateOldestTime
     * is called.
     */
    public static ReadItemManager getInstance() {
        if(mReadItemManager == null) {
            mReadItemManager = new ReadItemManager();
        }

        return mReadItemManager;
    }

    private void notifyReadItemChanged(String itemUrl) {
        if(readItemListeners != null) {
            for(ReadItemListener itemListener : readItemListeners) {
                itemListener.newItemRead(itemUrl);
            }
        }
    }

    public void addReadItemListeners(ReadItemListener listener) {
        readItemListeners.add(listener);
    }

    public void delReadItemListeners(ReadItemListener listener) {
        readItemListeners.remove(listener);
    }
    
    /**
     * Writes the given model as-is in its own transaction; unlike the other writers it touches
     * neither the lists nor the listeners.
     */
    public void copyToRealmOrUpdate(final ReadItemModel readItem) {
        final Realm realm = ReadItemModel.getReadItemRealm();
        if (realm!=null) {
            try {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(readItem);
                realm.commitTransaction();
            } catch (IllegalAccessError e) {
                MyLog.d(" DB ERROR", "error writing to db", e);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(e);
            } catch (IllegalStateException ex) {
                MyLog.d(" DB ERROR","exception writing to db",ex);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(ex);
            } finally {
                // Only a transaction left open by an exception is still active here, so a
                // committed write is never rolled back.
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * Builds an unmanaged row with no ts or flags set, leaving those to callers; title must be
     * non-null since toString is called on it, and a missing date becomes the current time.
     */
    public ReadItemModel fromNewsItem(NewsItem item) {
        ReadItemModel readItemModel = new ReadItemModel();
        readItemModel.Title = item.title.toString();
        readItemModel.PubDate = item.date!=null?item.date:new Date();
        readItemModel.Img = item.img;
        readItemModel.Feed = item.newsfeed;
        readItemModel.url = item.link;
        readItemModel.murl = item.mlink;
        return readItemModel;
    }

    public ArrayList<String> getReadItems() {
        return readItems;
    }

    /**
     * Consults only the in-memory list, so before updateOldestTime, or for items older than the
     * cutoff, it returns false.
     */
    public boolean isRead(String url) {
        return (readItems != null && readItems.contains(url));
    }

    public boolean isRead(NewsItem newsItem) {
        return isRead(newsItem.link);
    }

    /**
     * Example: with a cutoff of ten days ago, a link published twenty days ago and not in the list
     * is looked up in Realm, while one published two days ago is answered from the list alone,
     * since rows from that period were already loaded; a null pubDate, a missing row or a null
     * isStarred yields false.
     */
    public boolean isStarred(String url, Date pubDate) {
        if(starredItems != null && starredItems.contains(url)) return true;
        if(oldestItem != null && pubDate != null && oldestItem.compareTo(pubDate) >= 0) {
            Realm realm = ReadItemModel.getReadItemRealm();
            if(realm != null) {
                ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url", url).findFirst();
                // The flag is copied out before close because a managed Realm object cannot be
                // read once its Realm is closed.
                Boolean starred = ritem != null ? ritem.isStarred : null;
                realm.close();
                if (starred != null) {
                    return starred;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup rule as isStarred, applied to the readLater flag.
     */
    public boolean isReadLater(String url, Date pubDate) {
        if(readLaterItems != null && readLaterItems.contains(url)) return true;
        if(oldestItem != null && pubDate != null && oldestItem.compareTo(pubDate) >= 0) {
            Realm realm = ReadItemModel.getReadItemRealm();
            if(realm != null) {
                ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url", url).findFirst();
                Boolean readLater = ritem != null ? ritem.readLater : null;
                realm.close();
                if (readLater != null) {
                    return readLater;
                }
            }
        }

        return false;
    }

    public void saveReadItem(NewsItem newsItem) {
        Realm realm = ReadItemModel.getReadItemRealm();
        if(realm != null) {
            // The row is fetched before the transaction, but its fields are changed only after
            // beginTransaction, as Realm requires for managed objects.
            ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url", newsItem.link).findFirst();
            try {
                realm.beginTransaction();
                // An existing row only gets a fresh ts and keeps its stored flags; otherwise a new
                // row is built from the news item and inserted.
                if(ritem != null) {
                    ritem.ts = new Date();
                } else {
                    ritem = fromNewsItem(newsItem);
                    ritem.ts = new Date();
                    realm.copyToRealmOrUpdate(ritem);
                }

                realm.commitTransaction();
            } catch (IllegalAccessError e) {
                MyLog.d(" DB ERROR", "error writing to db", e);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(e);
                // The return runs after finally, so on failure the Realm is still closed but the
                // list and listeners are left unchanged.
                return;
            } catch (IllegalStateException ex) {
                MyLog.d(" DB ERROR", "exception writing to db", ex);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(ex);
                return;
            } finally {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
        // Also reached when no Realm is available, so the list and listeners are updated even
        // without a stored row.
        if(readItems != null) {
            readItems.add(newsItem.link);
        }
        notifyReadItemChanged(newsItem.link);
    }

    /**
     * Returns true only when a Realm write threw and was caught; a successful write, or no Realm
     * at all, returns false after updating the list and listeners.
     */
    public boolean star(NewsItem newsItem, Boolean star) {
        Realm realm = ReadItemModel.getReadItemRealm();
        if(realm != null) {
            ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url", newsItem.link).findFirst();
            try {
                realm.beginTransaction();
                if (ritem != null) {
                    ritem.isStarred = star;
                    Date now = new Date();
                    ritem.ts = now;
                    ritem.lastStarred = now;
                } else {
                    ritem = fromNewsItem(newsItem);
                    ritem.isStarred = star;
                    Date now = new Date();
                    ritem.ts = now;
                    ritem.lastStarred = now;
                    realm.copyToRealmOrUpdate(ritem);
                }
                realm.commitTransaction();
            } catch (IllegalAccessError e) {
                MyLog.d(" DB ERROR", "error writing to db", e);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(e);
                return true;
            } catch (IllegalStateException ex) {
                MyLog.d(" DB ERROR", "exception writing to db", ex);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(ex);
                return true;
            } finally {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
        if(starredItems != null) {
            // Reference comparison with Boolean.TRUE: an autoboxed true adds the link, while false
            // or null removes it.
            if(Boolean.TRUE == star) starredItems.add(newsItem.link);
            else starredItems.remove(newsItem.link);
        }
        notifyReadItemChanged(newsItem.link);
        return false;
    }

    /**
     * Mirrors star(NewsItem, Boolean) for the readLater flag and lastReadLater time, with the same
     * return meaning.
     */
    public boolean readLater(NewsItem newsItem, Boolean classification) {
        Realm realm= ReadItemModel.getReadItemRealm();
        if (realm!=null) {
            ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url",newsItem.link).findFirst();
            try {
                realm.beginTransaction();
                if (ritem!=null) {
                    ritem.readLater = classification;
                    Date now = new Date();
                    ritem.ts = now;
                    ritem.lastReadLater = now;
                } else {
                    ritem = fromNewsItem(newsItem);
                    ritem.readLater = classification;
                    Date now = new Date();
                    ritem.ts = now;
                    ritem.lastReadLater = now;
                    realm.copyToRealmOrUpdate(ritem);
                }
                realm.commitTransaction();
            } catch (IllegalAccessError e) {
                MyLog.d(" DB ERROR","error writing to db",e);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(e);
                return true;
            } catch (IllegalStateException ex) {
                MyLog.d(" DB ERROR","exception writing to db",ex);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(ex);
                return true;
            } finally {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
        if(readLaterItems != null) {
            if(Boolean.TRUE == classification) readLaterItems.add(newsItem.link);
            else readLaterItems.remove(newsItem.link);
        }
        notifyReadItemChanged(newsItem.link);
        return false;
    }

    /**
     * Unlike the NewsItem overload, a url with no stored row creates nothing: the transaction is
     * cancelled, yet the starred list and listeners are still updated.
     */
    public void star(String url, Boolean star) {
        Realm realm = ReadItemModel.getReadItemRealm();
        if(realm != null) {
            ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url", url).findFirst();
            try {
                realm.beginTransaction();
                if (ritem != null) {
                    ritem.isStarred = star;
                    Date now = new Date();
                    ritem.ts = now;
                    ritem.lastStarred = now;
                    realm.commitTransaction();
                } else {
                    // Cancelling here leaves no open transaction, so the check in finally does
                    // nothing further.
                    realm.cancelTransaction();
                }
            } catch (IllegalAccessError e) {
                MyLog.d(" DB ERROR", "error writing to db", e);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(e);
                return;
            } catch (IllegalStateException ex) {
                MyLog.d(" DB ERROR", "exception writing to db", ex);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(ex);
                return;
            } finally {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
        if(starredItems != null) {
            if(Boolean.TRUE == star) starredItems.add(url);
            else starredItems.remove(url);
        }
        notifyReadItemChanged(url);
    }

    /**
     * Url-only variant of readLater with the same no-insert behaviour as star(String, Boolean).
     */
    public void readLater(String url, Boolean classification) {
        Realm realm= ReadItemModel.getReadItemRealm();
        if (realm!=null) {
            ReadItemModel ritem = realm.where(ReadItemModel.class).equalTo("url",url).findFirst();
            try {
                realm.beginTransaction();
                if (ritem!=null) {
                    ritem.readLater = classification;
                    Date now = new Date();
                    ritem.ts = now;
                    ritem.lastReadLater = now;
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }
            } catch (IllegalAccessError e) {
                MyLog.d(" DB ERROR","error writing to db",e);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(e);
                return;
            } catch (IllegalStateException ex) {
                MyLog.d(" DB ERROR","exception writing to db",ex);
                MobileServices.crashLog("Realm error catched");
                MobileServices.crashExc(ex);
                return;
            } finally {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
        if(readLaterItems != null) {
            if(Boolean.TRUE == classification) readLaterItems.add(url);
            else readLaterItems.remove(url);
        }
        notifyReadItemChanged(url);
    }

    /**
     * Example: if the cutoff is ten days ago, a call with fifteen days ago moves it back and
     * reloads, while a call with five days ago is ignored; Newestitems must be non-null once a
     * cutoff exists, since after is called with it.
     */
    public void updateOldestTime(Date Newestitems) {
        if(this.oldestItem == null
                || this.oldestItem.after(Newestitems)) {
            this.oldestItem = Newestitems;
            // The lists are replaced, not cleared, so a list previously returned by getReadItems
            // no longer reflects later changes.
            this.readItems = new ArrayList<String>();
            this.starredItems = new ArrayList<String>();
            this.readLaterItems = new ArrayList<String>();
            
            final Realm realm= ReadItemModel.getReadItemRealm();
            if (realm!=null) {
                RealmResults<ReadItemModel> result = realm.where(ReadItemModel.class).greaterThanOrEqualTo("PubDate", this.oldestItem).findAll();
                for (ReadItemModel item : result) {
                    // Every loaded row counts as read, including rows created only by star or
                    // readLater, although those calls never add to readItems directly.
                    readItems.add(item.url);
                    // isStarred and readLater are nullable, so null counts as not set.
                    if(item.isStarred != null && item.isStarred) starredItems.add(item.url);
                    if(item.readLater != null && item.readLater) readLaterItems.add(item.url);
                }
                realm.close();
            }
            // Listeners get null rather than a url to signal that every list was rebuilt; this
            // happens even when no Realm was available and the lists are empty.
            notifyReadItemChanged(null);
        }
    }
}
