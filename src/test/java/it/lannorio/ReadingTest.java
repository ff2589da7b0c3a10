/*
 * Before every test a fresh process launches the main activity, and the first visible row must be
 * FIRST, so every test starts on the same article. Taps are played by clicking row views, by
 * calling onNavigationItemSelected, onKeyUp and onOptionsItemSelected directly, and by calling the
 * WebView client's callbacks. Results are read from the activity's public fields (status, wv,
 * currentUrl, the list layout) and from the stats the server records.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.models.NewsItem;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

/** The reading jobs, tried from the launcher activity as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private static final String FIRST = "Leaders meet for climate talks";
    private LannorioRssReaderActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void launch() throws Exception {
        AppHost.newProcess();
        activity = Robolectric.buildActivity(LannorioRssReaderActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // If the server's feed order changes, every test fails here rather than acting on another
        // article.
        assertEquals(FIRST, LaunchTest.visibleRows(activity).get(0));
    }

    private View firstRow() {
        return LaunchTest.visibleList(activity).getChildAt(0);
    }

    /**
     * The drawer item is handed straight to onNavigationItemSelected instead of tapped, and the
     * app gets 300 ms to load the chosen list.
     */
    private void openFromDrawer(int item) throws InterruptedException {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(item));
        AppHost.runUntil(() -> false, 300);
    }

    /**
     * The method waits up to 5 s for the file to appear; if it still does not exist, readAllBytes
     * throws, and the callers treat that as false.
     */
    private String serverRecords(String file) throws Exception {
        File records = new File(AppHost.STATE, file);
        AppHost.runUntil(records::exists, 5000);
        return new String(Files.readAllBytes(records.toPath()));
    }

    @Test
    public void anArticleOpensInTheWebViewIsCountedAndBackReturnsToTheList() throws Exception {
        firstRow().performClick();
        AppHost.runUntil(() -> false, 300);

        assertEquals(1, activity.status);
        // The article is shown through loadDataWithBaseURL with its text, not by loading its URL,
        // so the test looks for the title in the data passed.
        assertTrue(shadowOf(activity.wv).getLastLoadDataWithBaseURL().data.contains(FIRST));
        assertTrue(AppHost.runUntil(() -> {
            try {
                return serverRecords("stats.jsonl").contains("\"action\":\"read\"");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // Back arrives as a key-up event, which is what returns the activity from status 1 to
        // status 0 with the list shown again.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.runUntil(() -> false, 500);

        assertEquals(0, activity.status);
        assertEquals(View.VISIBLE, activity.linearLayoutLV.getVisibility());
    }

    @Test
    public void aLinkTappedInAnArticleLoadsInTheSameWebViewAndIsNotSavedAsRead() throws Exception {
        firstRow().performClick();
        AppHost.runUntil(() -> false, 300);
        String link = "http://localhost:8089/articles/world/more.html";
        WebViewClient client = shadowOf(activity.wv).getWebViewClient();

        // Returning false lets the WebView load the link itself, so it stays in the same view.
        assertFalse(client.shouldOverrideUrlLoading(activity.wv, LaunchJobsTest.request(link, true)));
        // The shadow WebView runs none of the client's callbacks, so the test calls onPageStarted
        // as a real page load would.
        client.onPageStarted(activity.wv, link, null);

        assertTrue(activity.navigatedAway);
        // Opening the row counts as one article opened in the WebView, and following the link does
        // not add another.
        assertEquals(1, activity.articlesOpenedInWebview);
        assertEquals(link, activity.currentUrl);
        // A page reached from inside an article does not go into the read list.
        assertFalse(ReadItemManager.getInstance().isRead(link));
    }

    @Test
    public void aStarredArticleIsListedInFavourites() throws Exception {
        // The empty star is the button shown while an article is not starred; clicking it stars
        // the article.
        firstRow().findViewById(R.id.starButtonEmpty).performClick();
        openFromDrawer(R.id.nav_starred);

        assertEquals(List.of(FIRST), LaunchTest.visibleRows(activity));
    }

    @Test
    public void readLaterCountsInTheDrawerAndListsTheArticle() throws Exception {
        firstRow().findViewById(R.id.readLaterButtonEmpty).performClick();
        AppHost.runUntil(() -> false, 300);
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // The counter is a view inside the drawer item's action view, not the item's title.
        TextView counter = navigation.getMenu().findItem(R.id.nav_read_later).getActionView().findViewById(R.id.item_counter);

        assertEquals("1", counter.getText().toString());
        openFromDrawer(R.id.nav_read_later);
        assertEquals(List.of(FIRST), LaunchTest.visibleRows(activity));

        // Once the article is on the read-later list, the row shows the full button, and clicking
        // that removes it.
        firstRow().findViewById(R.id.readLaterButtonFull).performClick();
        // The adapter count is polled because the list updates after the removal and not at once.
        AppHost.runUntil(() -> LaunchTest.visibleList(activity).getAdapter().getItemCount() == 0, 2000);

        assertEquals(0, LaunchTest.visibleList(activity).getAdapter().getItemCount());
        // With no items left, the whole counter view is hidden rather than showing 0.
        assertEquals(View.GONE, navigation.getMenu().findItem(R.id.nav_read_later).getActionView().getVisibility());
    }

    @Test
    public void historyListsTheArticlesRead() throws Exception {
        firstRow().performClick();
        // Back follows the click at once, with no waiting, and the article must still count as
        // read.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        openFromDrawer(R.id.nav_history);

        assertEquals(List.of(FIRST), LaunchTest.visibleRows(activity));

        // An article read while the history shows joins its list.
        NewsItem other = new NewsItem();
        other.title = "Read elsewhere";
        other.link = "http://localhost:8089/articles/elsewhere.html";
        ReadItemManager.getInstance().saveReadItem(other);
        // Rows come from the list's children, so a count of 2 means the history redrew with the
        // new item.
        assertTrue(AppHost.runUntil(() -> LaunchTest.visibleList(activity).getChildCount() == 2, 2000));
        // The latest read item comes first in the history.
        assertEquals("Read elsewhere", LaunchTest.visibleRows(activity).get(0));
    }

    @Test
    public void shareSendsTheLinkThroughTheChooserAndCountsIt() throws Exception {
        firstRow().findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith is used because the shared text may carry more after the article link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:8089/articles/world/leaders-meet-for-climate-talks.html"));
        assertTrue(AppHost.runUntil(() -> {
            try {
                return serverRecords("stats.jsonl").contains("\"action\":\"share\"");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void jumpToSelectsTheChosenFeedsTab() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(LannorioRssReaderActivity.MENU_JUMPTO));
        Dialog dialog = AppHost.shownDialog(activity.getString(R.string.DialogJumpToName));
        ListView feeds = dialog.findViewById(R.id.feedlist);
        // Position 2 in the dialog's feed list must select page 2 of the ViewPager, so the order
        // of the dialog and the tabs is the same.
        feeds.performItemClick(null, 2, 2);

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewflow)).getCurrentItem());
    }

    @Test
    public void fontPlusEnlargesTheArticleText() throws Exception {
        firstRow().performClick();
        // The zoom is read after opening the article, and the font button must raise it above that
        // value.
        int before = activity.wv.getSettings().getTextZoom();
        activity.findViewById(R.id.fab_font_plus).performClick();

        assertTrue(activity.wv.getSettings().getTextZoom() > before);
    }
}
