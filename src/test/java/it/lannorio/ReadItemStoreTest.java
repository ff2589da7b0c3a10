/*
 * Each test starts AppHost.newProcess and goes through ReadItemManager, then checks what it wrote
 * by querying ReadItem.realm directly. stored opens the Realm, looks up a row by url and closes
 * that Realm in finally. One test writes an old version 2 file by hand before the manager's first
 * use, so that opening the store has to migrate it.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import it.lannorio.DataBase.NotifiedItemManager;
import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.RealmModels.CacheUtils;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.models.NewsItem;

/** Favourites and read-later kept through ReadItemManager in ReadItem.realm. */
@RunWith(RobolectricTestRunner.class)
public class ReadItemStoreTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * The title is built from the link so that the assertions can predict it, and the date is
     * fixed so that windows can be placed relative to it.
     */
    private static NewsItem item(String link) {
        NewsItem item = new NewsItem();
        item.link = link;
        item.title = "Title of " + link;
        item.newsfeed = "World";
        item.date = new Date(1_700_000_000_000L);
        return item;
    }

    private static ReadItemModel stored(String url) {
        Realm realm = ReadItemModel.getReadItemRealm();
        try {
            return realm.where(ReadItemModel.class).equalTo("url", url).findFirst();
        } finally {
            realm.close();
        }
    }

    @Test
    public void aStarredArticleIsReadBackAndCanBeUnstarred() throws Exception {
        ReadItemManager manager = ReadItemManager.getInstance();
        manager.star(item("http://a.example/1"), true);
        ReadItemModel starred = stored("http://a.example/1");
        assertEquals(Boolean.TRUE, starred.isStarred);
        assertEquals("Title of http://a.example/1", starred.Title);

        // Unstarring takes only the link. The row stays in the store with isStarred FALSE, as the
        // next assertion reads it back, so it is not deleted.
        manager.star("http://a.example/1", false);
        assertEquals(Boolean.FALSE, stored("http://a.example/1").isStarred);
    }

    @Test
    public void checksOfOlderItemsAndTheWindowsCloseTheRealmsTheyOpen() throws Exception {
        ReadItemManager manager = ReadItemManager.getInstance();
        NewsItem older = item("http://b.example/1");
        manager.star(older, true);
        // The window starts one second after the item's date, so the item falls before it, yet the
        // starred check must still find it.
        Date window = new Date(older.date.getTime() + 1000);
        manager.updateOldestTime(window);

        assertTrue(manager.isStarred(older.link, older.date));
        assertFalse(manager.isReadLater(older.link, older.date));
        NotifiedItemManager.getInstance().updateOldestTime(window);
        assertFalse(NotifiedItemManager.getInstance().isNotified(older.link));
        CacheUtils.putCachedObject("config", "{}");
        // With 0 as the second argument, the cached entry is expected back as null.
        assertNull(CacheUtils.getCachedObject("config", 0));

        // A configuration given only the file name refers to the same file as the app's, so a
        // count of 0 shows that every Realm the calls above opened was closed again.
        assertEquals(0, Realm.getGlobalInstanceCount(new RealmConfiguration.Builder().name("ReadItem.realm").build()));
        assertEquals(0, Realm.getGlobalInstanceCount(new RealmConfiguration.Builder().name("Cache.realm").build()));
    }

    @Test
    public void aVersion2FileIsUpgradedByTheMigration() throws Exception {
        // The version 2 row has isStarred true and no lastStarred field, which is what the
        // migration must handle.
        JSONObject row = new JSONObject().put("url", "http://c.example/1").put("Title", "Old")
                .put("PubDate", 1_600_000_000_000L).put("ts", 1_600_000_000_000L)
                .put("lastClicked", 1_600_000_000_000L).put("isStarred", true).put("readLater", JSONObject.NULL)
                .put("murl", JSONObject.NULL);
        JSONObject v2 = new JSONObject().put("version", 2)
                .put("tables", new JSONObject().put("ReadItemModel", new JSONArray().put(row)));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ReadItem.realm");
        // The file holds JSON with a version and tables, the form the Realm in these tests reads,
        // and it is written before the manager first opens it.
        Files.write(file.toPath(), v2.toString().getBytes(StandardCharsets.UTF_8));

        ReadItemManager manager = ReadItemManager.getInstance();
        // The first star opens ReadItem.realm, and opening it runs the migration of the file
        // written above.
        manager.star(item("http://c.example/2"), true);

        ReadItemModel kept = stored("http://c.example/1");
        assertEquals(Boolean.TRUE, kept.isStarred);
        // The old row keeps its star, and lastStarred, which version 2 lacks, comes out null.
        assertNull(kept.lastStarred);
    }
}
