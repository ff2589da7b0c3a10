/*
 * Covers the jobs the main activity runs at launch besides loading news: interstitial, native and
 * banner ads, the URL blacklist, the rating prompt, the update check and the exit question. Each
 * test starts from a fresh app through newProcess. Most tests launch through launch, which waits
 * until the visible tab shows rows, or through launchWithAds, which also answers consent. Ad
 * behaviour is set per test through the AdModel preference or the ads config kept in Globals.
 * Globals outlives the test, so a test that changes the config restores the default one.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import it.lannorio.globals.Globals;
import it.lannorio.newsengine.CustomWebViewClient;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

/** What happens at launch besides the news: ads, blacklist, rating, update check, exit. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Waiting for visible rows means the first feed has loaded before the test goes on.
     */
    private LannorioRssReaderActivity launch() throws InterruptedException {
        LannorioRssReaderActivity activity = Robolectric.buildActivity(LannorioRssReaderActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        LaunchTest.visibleRows(activity);
        return activity;
    }

    /** Launches and answers the consent dialog with the non-personalised choice. */
    private LannorioRssReaderActivity launchWithAds() throws InterruptedException {
        LannorioRssReaderActivity activity = launch();
        // The consent dialog is found by its non-personalised choice and answered at list position
        // 1, as in ConsentTest; the 2.5-second wait then lets ad setup run after the answer.
        AppHost.runUntil(() -> AppHost.shownDialog("No, show me less relevant ads") != null, 5000);
        ((AlertDialog) AppHost.shownDialog("No, show me less relevant ads")).getListView().performItemClick(null, 1, 1);
        AppHost.runUntil(() -> false, 2500);
        return activity;
    }

    /**
     * Opens the first row of the visible list and goes back with a key-up of the back key, which
     * the activity handles in onKeyUp; each step gets a short timed wait for its main-looper work.
     */
    private static void readAnArticle(LannorioRssReaderActivity activity) throws InterruptedException {
        LaunchTest.visibleList(activity).getChildAt(0).performClick();
        AppHost.runUntil(() -> false, 200);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.runUntil(() -> false, 200);
    }

    @Test
    public void theInterstitialComesWithTheSecondArticleOfTheDay() throws Exception {
        // AdModel BI is written before launch so the activity reads it at start; the test expects
        // no dialog showing Ad after the first article and one after the second.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AdModel", "BI").commit();
        LannorioRssReaderActivity activity = launchWithAds();

        readAnArticle(activity);
        assertNull(AppHost.shownDialog("Ad"));

        readAnArticle(activity);
        assertNotNull(AppHost.shownDialog("Ad"));
    }

    @Test
    public void nativeAdsFillTheConfiguredPositionsOfTheList() throws Exception {
        LannorioRssReaderActivity activity = launchWithAds();
        // Waits until the Audience Network setup that the app started has finished, which the next
        // line then asserts.
        Globals.getInstance().waitAudienceNetworkInitDone();
        assertTrue(AudienceNetworkAds.isInitialized(context));
        RecyclerView list = LaunchTest.visibleList(activity);
        // After scrolling, the test expects the row at adapter position 4 to hold a native ad,
        // with a headline starting with Ad, and position 5 to be an ordinary row without one.
        list.scrollToPosition(4);
        AppHost.runUntil(() -> false, 500);

        assertTrue(((android.widget.TextView) row(list, 4).findViewById(R.id.ad_headline)).getText().toString().startsWith("Ad"));
        assertNull(row(list, 5).findViewById(R.id.ad_headline));
    }

    /**
     * Finds the child bound to an adapter position, since child indexes of a RecyclerView stop
     * matching adapter positions once it scrolls; a position that isn't laid out fails the test.
     */
    private static View row(RecyclerView list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("Row " + position + " is not shown");
    }

    @Test
    public void withTheNativeAdModelAnotherTabStillLoads() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AdModel", "N").commit();
        // Switching to the third tab under AdModel N must still fill its list with rows from the
        // server.
        LannorioRssReaderActivity activity = launchWithAds();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewflow)).setCurrentItem(2);

        assertTrue(LaunchTest.visibleRows(activity).contains("New battery charges in five minutes"));
    }

    @Test
    public void aBannerThatFailsInBothSizesIsTriedAgain() throws Exception {
        LannorioRssReaderActivity activity = launchWithAds();
        // The portrait banner container holds one AdView at a time; the test fails the current one
        // through its own listener and reads what has replaced it.
        android.widget.RelativeLayout container = activity.mAdsImpl.newsAdContainerViewPortrait;
        AdView adaptive = (AdView) container.getChildAt(0);
        // Failing the adaptive banner must swap in a SMART_BANNER one, and failing that too must
        // lead, within seven seconds, to a new view in its place, which is the retry.
        adaptive.getAdListener().onAdFailedToLoad(new LoadAdError(3, "No fill"));
        AdView smart = (AdView) container.getChildAt(0);
        assertEquals(AdSize.SMART_BANNER, smart.getAdSize());

        smart.getAdListener().onAdFailedToLoad(new LoadAdError(3, "No fill"));
        assertTrue(AppHost.runUntil(() -> container.getChildAt(0) != smart, 7000));
    }

    @Test
    public void afterARotationTheBannersShowAsTheAdModelAndTheRemoteBannerCountSay() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AdModel", "N").commit();
        LannorioRssReaderActivity activity = launchWithAds();
        // A copy of the current configuration set to landscape, passed straight to
        // onConfigurationChanged as a rotation would pass it.
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(rotated);
        assertEquals(View.VISIBLE, activity.mAdsImpl.newsAdContainerView.getVisibility());
        assertEquals(View.VISIBLE, activity.mAdsImpl.articleAdContainerView.getVisibility());

        // A config with banners at 0 must hide both containers at the next configuration change,
        // even under AdModel N; the finally block restores the default config because Globals
        // outlives the test.
        Globals.getInstance().setAdsConfig("{\"banners\":0,\"interstitials\":3,\"native\":[4,12]}");
        try {
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
            assertEquals(View.GONE, activity.mAdsImpl.newsAdContainerView.getVisibility());
            assertEquals(View.GONE, activity.mAdsImpl.articleAdContainerView.getVisibility());
        } finally {
            Globals.getInstance().setAdsConfig(Globals.getInstance().getDefaultAdsConfig(activity));
        }
    }

    @Test
    public void aBlacklistAddressThatAnswersAnErrorIsNotKept() throws Exception {
        // Runs the blacklist download directly on the test thread, against an address that the
        // server answers with an error; afterwards there must be no blist file and no saved
        // address.
        Globals.getInstance().new BLDownloadRunnable(context, "http://127.0.0.1:" + AppHost.PORT + "/no-blacklist.txt").run();

        assertFalse(new java.io.File(context.getFilesDir(), "blist").exists());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("LastBlackListUrl", ""));
    }

    @Test
    public void theBlacklistFromTheServerKeepsItsAddressesOutOfArticles() throws Exception {
        LannorioRssReaderActivity activity = launch();
        // The blacklist is downloaded in the background at launch, so the test waits until Globals
        // holds it.
        AppHost.runUntil(() -> Globals.getInstance().getUrlBlacklist() != null, 5000);
        CustomWebViewClient client = new CustomWebViewClient(activity);

        assertTrue(Globals.getInstance().getUrlBlacklist().contains("ads.example"));
        // For a listed host shouldInterceptRequest returns a response, which the WebView uses
        // instead of loading the address, while a request to the local article server returns null
        // and loads as usual.
        assertNotNull(client.shouldInterceptRequest(activity.wv, request("http://ads.example/banner.js", false)));
        assertNull(client.shouldInterceptRequest(activity.wv, request("http://localhost:8089/articles/a.html", false)));
    }

    /**
     * A minimal WebResourceRequest for shouldInterceptRequest: tapped sets both the main-frame and
     * the user-gesture flags, it is never a redirect, and it carries no headers.
     */
    static WebResourceRequest request(String url, boolean tapped) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return tapped; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return tapped; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void theRatingDialogComesAtTheTenthLaunchAfterSevenDays() throws Exception {
        // Seeds the rater's preferences with 8 launches and a first launch 8 × 86,400,000 ms, that
        // is eight days, ago; the first launch below, the ninth, must not ask, and the next, the
        // tenth, must.
        context.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 8)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        String title = context.getString(R.string.RateAppTitle, context.getString(R.string.app_name));

        launch();
        assertNull(AppHost.shownDialog(title));
        launch();
        assertNotNull(AppHost.shownDialog(title));
    }

    @Test
    public void aNewerVersionOnTheServerIsAnnounced() throws Exception {
        launch();

        // The update dialog is expected within five seconds, found by its title once the
        // background check has answered.
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog(context.getString(R.string.UpdateCheckTitle)) != null, 5000));
    }

    @Test
    public void backOnTheListAsksBeforeExiting() throws Exception {
        LannorioRssReaderActivity activity = launch();
        // A back key-up on the list only opens the close dialog, so the activity isn't finishing
        // until that dialog's positive button is clicked.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        android.app.Dialog dialog = AppHost.shownDialog(context.getString(R.string.CloseMessage, context.getString(R.string.app_name)));

        assertFalse(activity.isFinishing());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(activity::isFinishing, 1000);
        assertTrue(activity.isFinishing());
    }
}
