/*
 * Checks the first launch of the main activity against the local server and provides the helpers
 * that other tests use to read the main screen: the list of the visible tab, the rows it shows
 * once loaded, and the tab titles. visibleRows turns the main looper until the visible list has at
 * least one laid-out row, so callers use it as the sign that a feed has loaded. The tests cover
 * the default tabs, the error row when the server is down, and FeedRunnable's parsing, whose
 * results arrive as FeedData messages on a main-looper Handler.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.lannorio.models.FeedData;
import it.lannorio.newsengine.FeedRunnable;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /** The list of the visible tab: the feed pages are tagged with their index, the others are alone. */
    static RecyclerView visibleList(LannorioRssReaderActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewflow);
        View page = pager.findViewWithTag(pager.getCurrentItem());
        // If no page carries the current index as its tag and the pager has just one child, that
        // child is taken as the visible page; otherwise null, which visibleRows treats as no rows
        // yet.
        if (page == null && pager.getChildCount() == 1) {
            page = pager.getChildAt(0);
        }
        return page == null ? null : page.findViewById(R.id.list);
    }

    /** The titles of the rows that the visible tab shows, once it has loaded. */
    static List<String> visibleRows(LannorioRssReaderActivity activity) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        // The rows are collected again on every turn, so the list returned is the latest non-empty
        // snapshot, or empty after the 20-second limit.
        AppHost.runUntil(() -> {
            rows.clear();
            RecyclerView list = visibleList(activity);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // Every row, the error row included, is read through its itemTitle view; the
                // server-down test expects the FeedError text there.
                TextView title = list.getChildAt(i).findViewById(R.id.itemTitle);
                rows.add(title.getText().toString());
            }
            return !rows.isEmpty();
        }, 20000);
        return rows;
    }

    static List<String> tabs(LannorioRssReaderActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabs.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return tabs;
    }

    @Test
    public void firstStartShowsTheDefaultFeedsAndTheMostRecentTabLoadedFromTheServer() throws Exception {
        LannorioRssReaderActivity activity = Robolectric.buildActivity(LannorioRssReaderActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        List<String> rows = visibleRows(activity);

        // The default feeds give these tabs, with the merged Most recent tab first.
        assertEquals(List.of("Most recent", "World", "Technology", "Sport"), tabs(activity));
        // The most recent tab merges the feeds, newest first.
        assertEquals("Leaders meet for climate talks", rows.get(0));
        assertTrue(rows.contains("New battery charges in five minutes"));
    }

    @Test
    public void withTheServerDownTheTabShowsTheErrorRow() throws Exception {
        // The server is stopped for this test only; the finally block starts it again, with its
        // state emptied, for the tests that follow.
        AppHost.stopServer();
        try {
            LannorioRssReaderActivity activity = Robolectric.buildActivity(LannorioRssReaderActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();

            assertEquals(List.of(activity.getString(R.string.FeedError)), visibleRows(activity));
        } finally {
            AppHost.startServer();
        }
    }

    @Test
    public void aFeedWithAnUndatedItemLoadsAndAFeedThatFailsToParseReportsToItsOwnTab() throws Exception {
        LannorioRssReaderActivity activity = Robolectric.buildActivity(LannorioRssReaderActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        visibleRows(activity);
        List<FeedData> received = new ArrayList<>();
        // FeedRunnable reports by sending a message to this handler; because it handles them on
        // the main looper, results arrive only while runUntil turns it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add((FeedData) msg.obj);
            }
        };

        // Both runnables run on the test thread with tab indexes 1 and 2 and Error as the error
        // title; the first is given undated as its address, the second the server's plain-text
        // blacklist, which doesn't parse as a feed.
        new FeedRunnable("undated", activity, 1, "Error", null, handler).run();
        new FeedRunnable("http://127.0.0.1:" + AppHost.PORT + "/blacklist.txt", activity, 2, "Error", null, handler).run();
        AppHost.runUntil(() -> received.size() == 2, 2000);

        // The undated feed still gives its 2 items and the expected oldestDate, while the failed
        // one comes back under its own index 2 with a single row titled Error.
        assertEquals(2, received.get(0).feed.size());
        assertEquals(1765682000000L, received.get(0).oldestDate.getTime());
        assertEquals(2, received.get(1).idx);
        assertEquals("Error", received.get(1).feed.get(0).Title);
    }
}
