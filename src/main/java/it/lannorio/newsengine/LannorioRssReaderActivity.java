/*
 * Runs the reader's main screen: a tabbed ViewPager of news feeds and saved-article lists on one
 * layer, and a WebView article reader on a second layer that slides over it, with status recording
 * which layer is in front. Feed definitions come from preferences and string-array resources in
 * initFeedsInfo. FeedRunnable tasks download each feed and hand the result back through
 * ThreadHandler, and updateFeedView binds it to the page. Tapping an item calls showNewsItem,
 * which either renders the feed's own HTML or loads the article URL. Back handling, the floating
 * action menu and the toolbar menu all act on the open article held in selectedArticle, currentUrl
 * and currentTitle. Ads start only once consent is resolved and an ads configuration exists, and
 * lifecycle events are passed on to the registered LifeCycleListeners.
 */
package it.lannorio.newsengine;

import CustomWebView.MyWebView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import it.lannorio.Adapters.FeedBaseAdapter;
import it.lannorio.Adapters.FeedsPagerAdapter;
import it.lannorio.Adapters.HistoryPagerAdapter;
import it.lannorio.Adapters.ReadLaterPagerAdapter;
import it.lannorio.Adapters.SingleFeedAdapter;
import it.lannorio.Adapters.StarredPagerAdapter;
import it.lannorio.Ads.AdsManager;
import it.lannorio.Ads.NativeAds;
import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.Preferences.PrefsFragmentActivity;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.feedsettings.FeedSettings;
import it.lannorio.globals.Globals;
import it.lannorio.interfaces.InterfaceElement;
import it.lannorio.interfaces.LifeCycleListener;
import it.lannorio.interfaces.OnAdsConfigInterface;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.models.FeedData;
import it.lannorio.models.FeedInfo;
import it.lannorio.models.FeedItem;
import it.lannorio.models.NewsItem;
import it.lannorio.notifications.Notifications;
import it.lannorio.utils.AppConfig;
import it.lannorio.utils.AppRater;
import it.lannorio.utils.ChangeLog;
import it.lannorio.utils.LocaleDetect;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.PnutsGDPR;
import it.lannorio.utils.ScrollAwareFABBehavior;
import it.lannorio.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;
import com.michaelflisar.gdprdialog.GDPRLocation;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.core.view.MenuItemCompat;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The activity itself receives the consent callbacks, drawer item selection, pager page changes
 * and the ads-config callback. onCreate must run initMainContent before onStart can run, because
 * onStart reads state and viewPager, and initMainContent is what creates them.
 */
public class LannorioRssReaderActivity extends AppCompatActivity implements com.michaelflisar.gdprdialog.GDPR.IGDPRCallback,
        NavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, OnAdsConfigInterface {

    private static final String TAG = "LannoRioReader";
    /**
     * Value ThreadHandler expects in Message.what for a FeedData result. Messages with any other
     * value are ignored.
     */
    public static final int MESSAGE_FEED_DATA = 169;
    /**
     * Options menu item ids. onPrepareOptionsMenu adds items with these ids and
     * onOptionsItemSelected switches on them, so each must stay distinct from the others and from
     * android.R.id.home.
     */
    public static final int MENU_HOME = 5;
    public static final int MENU_REFRESH = 6;
    public static final int MENU_EXIT = 7;
    public static final int MENU_FEEDBACK = 8;
    public static final int MENU_ABOUT = 9;
    public static final int MENU_SHARE = 4;
    public static final int MENU_LOADIMAGE = 10;
    public static final int MENU_CHANGELOG = 11;
    public static final int MENU_JUMPTO = 14;
    public static final int MENU_FONT_SIZE_PLUS = 21;
    public static final int MENU_FONT_SIZE_MINUS = 22;
    public static final int MENU_PROMOTE_APP_1 = 18;
    public static final int MENU_PROMOTE_APP_2 = 19;
    public static final int MENU_PROMOTE_APP_3 = 20;
    /**
     * The two values of status: either the feed list layer or the article WebView layer is in
     * front. Back handling, the options menu, onResume and the snackbar anchor all branch on this.
     */
    public static final int STATE_LIST_VISIBLE = 0;
    public static final int STATE_ITEM_VISIBLE = 1;
    public static final int MENU_SETTINGS = 3;
    /**
     * Holds the feed list, the screen width and the image size cap. initMainContent creates a new
     * one, and onStart calls initFeedsInfo while its feeds list is still null.
     */
    public InstanceState state;
    /**
     * Either STATE_LIST_VISIBLE or STATE_ITEM_VISIBLE. showNewsItem sets it to the item state and
     * performBackImpl sets it back to the list state.
     */
    public int status;
    /**
     * Counts back presses on the list when exit confirmation is off: the first press only shows a
     * toast, the second finishes the activity. onPageSelected, showNewsItem and initMainContent
     * reset it to zero.
     */
    public int timesBack;
    /**
     * Read from the HW_ACCEL_DISABLED preference in initMainContent. When true, showNewsItem turns
     * WebView hardware acceleration off for articles of known feeds, whatever the feed flags say.
     */
    public boolean hwAccelDisabled = false;
    /**
     * Set in onCreate and when the user confirms exit. The next onStart then moves the pager to
     * the first page once and clears it.
     */
    public boolean isAppStarting = false;

    /**
     * True while startAds is waiting for an ads configuration. The config callback and the 2000 ms
     * fallback act only while it is set, and startAds clears it, so the wait ends in a single
     * start.
     */
    private boolean startAdsAfterConfig;

    /**
     * List position of the open article as passed to showNewsItem, or -1 when unknown or when no
     * article is open. Analytics events include browse_depth only when the value is above -1.
     */
    public int currentDepth;
    /**
     * When true, showFABMenu hides the star and read-later items. showNewsItem and the return to
     * the list set it back to false.
     */
    public boolean navigatedAway;
    private boolean isFABOpen;
    public int countZoomInShowToast;
    /**
     * Ads personalization mode chosen by the last startPersonlizedAds or startNonPersonlizedAds
     * call. showNewsItem hands the article URL to the ads manager only in the personalized mode.
     */
    public int adStatus;
    /**
     * ImagesDownload preference code (Y, N or W) that automaticImageLoading interprets. It is
     * refreshed from settings in initFeedsInfo and onActivityResult.
     */
    public String imagesLoad;
    /**
     * Cached WebView text sizes, where -1 means not read yet. onActivityResult sets all four back
     * to -1 so the next setDefaultFontSize call picks up changed settings.
     */
    private int wvFontSize = -1;
    private int wvDefaultFontSize = -1;
    private int wvDefaultFixedFontSize = -1;
    private int wvMinimumFontSize = -1;
    /**
     * Article currently open in the reader, or null on the list. The floating menu star and
     * read-later items, and the article:read event, take their data from it.
     */
    public NewsItem selectedArticle;
    /**
     * Time in ms when the current article was opened. It gives ms_spent and decides whether the
     * banner ad is due for a reload on return to the list.
     */
    public long timeStartReadingArticle;
    /**
     * URL the reader is showing. onPageStarted updates it as the user follows links, and sharing
     * and the external browser action use it.
     */
    public String currentUrl;
    /**
     * HTML rendered from the feed for the open article, or null when the article was loaded from
     * the web. loadImages renders it again with images enabled.
     */
    public String currentContent;
    public String currentTitle;
    public String currentFeed;
    /**
     * Latch with a count of one, created just before WebViewSetup runs. waitWV blocks on it, so
     * methods that call waitWV before touching wv wait until the WebView is ready.
     */
    public CountDownLatch latchWV;
    /**
     * Per-site values sent as one analytics event in onStop, then replaced by an empty map.
     * Exiting the app also empties it.
     */
    public HashMap<String, Integer> maxDepths;
    /**
     * Number of web pages started in the reader since the current article opened, reported as
     * links_opened when the article is closed.
     */
    public int articlesOpenedInWebview;
    /**
     * Relative-time formatter fetched from Globals on the first onStart; later starts move its
     * reference date to now.
     */
    public PrettyTime pt;
    private Toolbar toolbar2;
    CoordinatorLayout coordinatorLayout2;
    private DrawerLayout navDrawerLayout;
    public ProgressBar wvpb;
    public ViewFlipper vf;
    /**
     * Reader WebView. createWebView may replace it between articles, so always read this field
     * rather than keep a reference.
     */
    public MyWebView wv;
    public RelativeLayout relativeLayoutWV;
    public RelativeLayout linearLayoutLV;

    private CustomWebChromeClient myWebChromeClient;
    /**
     * Objects that receive this activity's pause, resume and configuration-change calls. startAds
     * adds the ads manager and the start-ads methods remove the old one before replacing it.
     */
    public ArrayList<LifeCycleListener> lifeCycleListeners;
    private AppConfig mAppConfig;
    /**
     * User agent computed once by filterUserAgent and reused for every new WebView, until
     * onActivityResult clears it.
     */
    private String wvUserAgent;

    // Tab related data
    private ViewPager viewPager;
    private TabLayout tabs;
    private NavigationView navigation;
    // Ads section
    public AdsManager mAdsImpl;
    /**
     * Set once initMainContent has looked up all ad containers. Before that, startAds does not
     * pass containers to the ads manager and initMainContent does it later instead.
     */
    private boolean adsUIReady;
    /**
     * Time of the last onStop in ms, reset to 0 in onStart. A stop older than the reload interval
     * makes onStart reload the banner.
     */
    private long onStopTime;
    /**
     * True when the reader shows a web page, false when it shows rendered feed content. It is
     * reported as read_on_web when the article closes.
     */
    private boolean read_on_web;
    /**
     * Null when no floating menu is used: either the layout lacks it, or the API level is below
     * Lollipop. Every FAB method returns early on null, and the toolbar then carries the article
     * actions instead.
     */
    private FloatingActionButton fab_menu = null;
    private FloatingActionButton fab_font_plus;
    private FloatingActionButton fab_font_minus;
    private FloatingActionButton fab_browser;
    private FloatingActionButton fab_share;
    private FloatingActionButton fab_star;
    private FloatingActionButton fab_read_later;
    private FloatingActionButton fab_load_image;
    private ConsentForm form;
    /**
     * Set in onCreate when GDPR handling is enabled and cleared by startAds once a configuration
     * exists. While it is true, onStart requests the consent check and initMainContent does not
     * start ads.
     */
    private boolean waitingConsent;
    /**
     * Created on demand by initFeedsInfo or initMainContent. It decides whether this is the first
     * run ever, which sets the interstitial preference.
     */
    private ChangeLog changeLog = null;
    /**
     * Maps each feed name to its URL and its description. initFeedsInfo fills both maps from the
     * same source.
     */
    private HashMap<String, String> FeedUrls;
    private HashMap<String, String> FeedDescs;
    private FeedSettings feedSettings;
    /**
     * Enabled feed names in page order, placed after the optional combined feed. The combined
     * feed's URL is built from a sorted copy, so this order does not affect it.
     */
    private ArrayList<String> FeedsOrder;
    // Ads
    private RelativeLayout newsAdContainerViewPortrait;
    private RelativeLayout newsAdContainerViewLandscape;
    private ViewFlipper newsAdContainerView;
    private RelativeLayout articleAdContainerViewPortrait;
    private RelativeLayout articleAdContainerViewLandscape;
    private ViewFlipper articleAdContainerView;
    /**
     * Extra headers used for every URL load in showNewsItem. They are built once, on the first web
     * load.
     */
    private HashMap<String, String> requestHeaders;
    /**
     * Handler created in onCreate on the UI thread. startAds posts native-ad setup and the 2000 ms
     * config fallback to it, and the ads managers receive it too.
     */
    private Handler mUIThreadHandler;
    // Hide the FAB menu items at the end of the closing animation
    public Runnable hideFabFontPlus = new Runnable() {
        @Override
        public void run() {
            fab_font_plus.setVisibility(View.INVISIBLE);
        }
    };
    public Runnable hideFabFontMinus = new Runnable() {
        @Override
        public void run() {
            fab_font_minus.setVisibility(View.INVISIBLE);
        }
    };
    public Runnable hideFabBrowser = new Runnable() {
        @Override
        public void run() {
            fab_browser.setVisibility(View.INVISIBLE);
        }
    };
    public Runnable hideFabShare = new Runnable() {
        @Override
        public void run() {
            fab_share.setVisibility(View.INVISIBLE);

        }
    };
    public Runnable hideFabStar = new Runnable() {
        @Override
        public void run() {
            fab_star.setVisibility(View.INVISIBLE);
        }
    };
    public Runnable hideFabReadLater = new Runnable() {
        @Override
        public void run() {
            fab_read_later.setVisibility(View.INVISIBLE);
        }
    };
    public Runnable hideFabLoadImage = new Runnable() {
        @Override
        public void run() {
            fab_load_image.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Receives FeedData messages from FeedRunnable tasks. It is created in onCreate, so
     * handleMessage runs on the UI thread.
     */
    public ThreadHandler threadHandler;
    /**
     * Passed to hide() in hideFABMenu. Once an item finishes hiding, it is moved back to its base
     * offset, made invisible and fully opaque, so the next showFABMenu starts from a clean state.
     */
    public FloatingActionButton.OnVisibilityChangedListener fabListenerReset = new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onHidden(FloatingActionButton fab) {
            super.onHidden(fab);
            fab.setTranslationY(0);
            fab.setVisibility(View.INVISIBLE);
            fab.setAlpha(1f);
        }
    };
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Icons that updateActionBarDrawerBadge swaps on the drawer toggle. The badge version shows
     * the word new or the read-later count, and the default one is the toggle's own icon.
     */
    private BadgeDrawerArrowDrawable badgeDrawerArrowDrawable;
    private DrawerArrowDrawable defaultDrawerArrowDrawable;
    private Toolbar toolbar1;
    /**
     * Article taken from a launch notification by processIntent. onStart or onNewIntent opens it
     * and then clears it, and startNewsItemSource holds the SOURCE extra used as browsed_from.
     */
    private NewsItem startNewsItem;
    private String startNewsItemSource;

    /**
     * Turns the ImagesDownload code into a yes or no: Y always loads images, N never does, and W
     * loads them only while a Wi-Fi network is connected on a device that has Wi-Fi. Any other
     * code gives false, the same as N.
     */
    public static boolean automaticImageLoading(String useAutoImageLoading, Context context) {
        boolean wifiConnected = false;
        switch (useAutoImageLoading) {
            case "Y":
                // Always
                return true;
            case "N":
                // Never
                break;
            case "W":
                // WiFi only
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                    // Devices without the Wi-Fi feature skip this block and count as not
                    // connected.
                    ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = null;

                    if (connectionManager != null) {
                        // If there is no service or no Wi-Fi network info, networkInfo stays null
                        // and the result is false.
                        networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    }

                    if (networkInfo != null && networkInfo.isConnected()) {
                        wifiConnected = true;
                    }
                }
                break;
        }
        // Only the W case can reach here with true.
        return wifiConnected;
    }

    /**
     * Reports whether the device has a hardware menu key.
     */
    @SuppressLint("NewApi")
    public boolean hasPermMenuKey() {
        return ViewConfiguration.get(this).hasPermanentMenuKey();
    }

    /**
     * Slides every menu item back to its base offset over 100 ms. When an item's animation ends,
     * its matching hide Runnable makes it invisible. The open flag is cleared at once, so a tap
     * during the animation opens the menu again.
     */
    private void closeFABMenu() {
        if (fab_menu == null)
            return;
        isFABOpen = false;
        fab_font_plus.animate().setDuration(100).translationY(0).withEndAction(hideFabFontPlus);
        fab_font_minus.animate().setDuration(100).translationY(0).withEndAction(hideFabFontMinus);
        fab_browser.animate().setDuration(100).translationY(0).withEndAction(hideFabBrowser);
        fab_share.animate().setDuration(100).translationY(0).withEndAction(hideFabShare);
        fab_star.animate().setDuration(100).translationY(0).withEndAction(hideFabStar);
        fab_read_later.animate().setDuration(100).translationY(0).withEndAction(hideFabReadLater);
        fab_load_image.animate().setDuration(100).translationY(0).withEndAction(hideFabLoadImage);
    }

    /**
     * Opens the floating menu. Every item is placed on the main button's center and slides out to
     * its own Y offset. The star and read-later items are rebuilt for the open article each time,
     * and the load-image item appears only when images are not loaded automatically.
     */
    private void showFABMenu() {
        if (fab_menu == null)
            return;
        isFABOpen = true;

        // Every item starts from the center of the menu button
        float startX = fab_menu.getX() + fab_menu.getWidth() / 2f - fab_font_plus.getWidth() / 2f;
        // Example: a menu button at y 1500 with height 112 and items of height 80 gives startY =
        // 1500 + 56 - 40 = 1516, so each item's center lies on the button's center.
        float startY = fab_menu.getY() + fab_menu.getHeight() / 2f - fab_font_plus.getHeight() / 2f;

        fab_font_plus.setX(startX);
        fab_font_plus.setY(startY);
        fab_font_plus.show();
        fab_font_plus.setVisibility(View.VISIBLE);
        fab_font_minus.setX(startX);
        fab_font_minus.setY(startY);
        fab_font_minus.show();
        fab_font_minus.setVisibility(View.VISIBLE);
        fab_browser.setX(startX);
        fab_browser.setY(startY);
        fab_browser.show();
        fab_browser.setVisibility(View.VISIBLE);
        fab_share.setX(startX);
        fab_share.setY(startY);
        fab_share.show();
        fab_share.setVisibility(View.VISIBLE);

        // Holds the stored star and read-later state. It is queried once here, while the menu is
        // being built.
        final ReadItemManager rim = ReadItemManager.getInstance();
        // Offset for the load-image item. It takes the slot after read later, or the star slot
        // when star and read later are hidden, so no gap is left.
        float loadImageTranslation = getResources().getDimension(R.dimen.standard_355);

        // The star and read-later items need an open article that the user has not navigated away
        // from. The captured url and the chosen icon and listener reflect the saved state at the
        // moment the menu opens; reopening the menu is what refreshes them.
        if (!navigatedAway && selectedArticle != null) {
            final String url = selectedArticle.link;
            Date date = selectedArticle.date;

            // Already starred: the item shows a full star and the click removes the star. The
            // event keeps the name saved_to_favorites with unmark set to true.
            if (rim.isStarred(url, date)) {
                fab_star.setImageResource(R.drawable.ic_baseline_star_full_24);
                fab_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReadItemManager.getInstance().star(url, Boolean.FALSE);
                        closeFABMenu();
                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject eventProperties = new JSONObject();
                            InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                            PagerAdapter currentAdapter = viewPager.getAdapter();
                            // browsed_from is the screen name and page title joined by a colon;
                            // for example, a screen named news on page Sports gives news:Sports.
                            // It is null when the pager has no adapter.
                            String from = (currentAdapter != null) ? myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem()) : null;
                            try {
                                eventProperties.put("article_title", selectedArticle.title);
                                eventProperties.put("sponsored", false);
                                eventProperties.put("browsed_from", from);
                                eventProperties.put("source", selectedArticle.newsfeed);
                                eventProperties.put("from_menu", true);
                                eventProperties.put("unmark", true);
                                if (currentDepth > -1) {
                                    eventProperties.put("browse_depth", currentDepth);
                                }
                                MobileServices.sendAmplitudeEvent("article:saved_to_favorites", eventProperties);
                            } catch (JSONException | NullPointerException e) {
                                // The star change is saved before the event is built, so a missing
                                // field only drops the analytics event.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Not starred yet: the item shows an empty star and the click stars the article,
                // logged with unmark set to false.
                fab_star.setImageResource(R.drawable.ic_baseline_star_empty_24);
                fab_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReadItemManager.getInstance().star(url, Boolean.TRUE);
                        closeFABMenu();
                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject eventProperties = new JSONObject();
                            InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                            PagerAdapter currentAdapter = viewPager.getAdapter();
                            String from = (currentAdapter != null) ? myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem()) : null;
                            try {
                                eventProperties.put("article_title", selectedArticle.title);
                                eventProperties.put("sponsored", false);
                                eventProperties.put("browsed_from", from);
                                eventProperties.put("source", selectedArticle.newsfeed);
                                eventProperties.put("from_menu", true);
                                eventProperties.put("unmark", false);
                                if (currentDepth > -1) {
                                    eventProperties.put("browse_depth", currentDepth);
                                }
                                MobileServices.sendAmplitudeEvent("article:saved_to_favorites", eventProperties);
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            fab_star.setX(startX);
            fab_star.setY(startY);
            fab_star.show();
            fab_star.setVisibility(View.VISIBLE);

            // Read later follows the same pattern as the star item: a full or empty notebook icon,
            // and a click that toggles the state and closes the menu.
            if (rim.isReadLater(url, date)) {
                fab_read_later.setImageResource(R.drawable.ic_icon_notebook_full);
                fab_read_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rim.readLater(url, Boolean.FALSE);
                        closeFABMenu();
                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject eventProperties = new JSONObject();
                            InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                            PagerAdapter currentAdapter = viewPager.getAdapter();
                            String from = (currentAdapter != null) ? myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem()) : null;
                            try {
                                eventProperties.put("article_title", selectedArticle.title);
                                eventProperties.put("sponsored", false);
                                eventProperties.put("browsed_from", from);
                                eventProperties.put("source", selectedArticle.newsfeed);
                                eventProperties.put("from_menu", true);
                                eventProperties.put("unmark", true);
                                if (currentDepth > -1) {
                                    eventProperties.put("browse_depth", currentDepth);
                                }
                                MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProperties);
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                fab_read_later.setImageResource(R.drawable.ic_icon_notebook_empty);
                fab_read_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rim.readLater(url, Boolean.TRUE);
                        closeFABMenu();
                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject eventProperties = new JSONObject();
                            PagerAdapter currentAdapter = viewPager.getAdapter();
                            String from = (currentAdapter != null) ? ((InterfaceElement) currentAdapter).getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem()) : null;
                            try {
                                eventProperties.put("article_title", selectedArticle.title);
                                eventProperties.put("sponsored", false);
                                eventProperties.put("browsed_from", from);
                                eventProperties.put("source", selectedArticle.newsfeed);
                                eventProperties.put("from_menu", true);
                                eventProperties.put("unmark", false);
                                if (currentDepth > -1) {
                                    eventProperties.put("browse_depth", currentDepth);
                                }
                                MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProperties);
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            fab_read_later.setX(startX);
            fab_read_later.setY(startY);
            fab_read_later.show();
            fab_read_later.setVisibility(View.VISIBLE);
        } else {
            // No article to star or save: hide those items
            fab_star.hide();
            fab_star.setVisibility(View.GONE);
            fab_read_later.hide();
            fab_read_later.setVisibility(View.GONE);
            // With star and read later hidden, the load-image item moves up into the star slot.
            loadImageTranslation = getResources().getDimension(R.dimen.standard_255);
        }

        fab_load_image.setX(startX);
        fab_load_image.setY(startY);

        // Items slide to increasing offsets in a fixed order, from font plus to read later. Each
        // animation lasts 100 ms, matching closeFABMenu.
        fab_font_plus.animate().setDuration(100).translationY(getResources().getDimension(R.dimen.standard_55));
        fab_font_minus.animate().setDuration(100).translationY(getResources().getDimension(R.dimen.standard_105));
        fab_browser.animate().setDuration(100).translationY(getResources().getDimension(R.dimen.standard_155));
        fab_share.animate().setDuration(100).translationY(getResources().getDimension(R.dimen.standard_205));
        fab_star.animate().setDuration(100).translationY(getResources().getDimension(R.dimen.standard_255));
        fab_read_later.animate().setDuration(100).translationY(getResources().getDimension(R.dimen.standard_305));

        // When images already load automatically, the load-image item would do nothing, so it
        // stays hidden and keeps its base offset.
        if (automaticImageLoading(imagesLoad, this)) {
            fab_load_image.hide();
            fab_load_image.setVisibility(View.INVISIBLE);
        } else {
            fab_load_image.show();
            fab_load_image.setVisibility(View.VISIBLE);
            fab_load_image.animate().setDuration(100).translationY(loadImageTranslation);
        }
    }

    /**
     * Replaces the reader WebView with a newly built one. The new view gets the font size, a
     * CustomWebViewClient, a full-size layout with app-bar scrolling behavior, and the cached
     * filtered user agent, and is then stored in that.wv. performBackImpl calls it on each return
     * to the list when recycleWebViewBetweenArticles is set.
     */
    public void createWebView(LannorioRssReaderActivity that, CoordinatorLayout parentView) {

        // Remove the previous webview from its parent view and release it
        if (that.wv != null) {
            parentView.removeView(that.wv);
            that.wv = null;
            // Requests garbage collection before the next WebView is built, after the old WebView
            // has been detached and the field cleared.
            System.gc();
        }

        MyWebView wv = HigherAPILevelFunctions.getMyWebView(that);

        HigherAPILevelFunctions.setWebViewDatabasePath(wv, that);

        // false: with no stored size, the new WebView keeps its stock text sizes.
        that.setDefaultFontSize(wv, false);

        CustomWebViewClient webViewClient = new CustomWebViewClient(that);
        wv.setWebViewClient(webViewClient);

        // Make sure wv is added to parentView
        ViewGroup wvParent = (ViewGroup) wv.getParent();
        if (wvParent == null || wvParent != parentView) {
            if (wvParent != null) {
                wvParent.removeView(wv);
            }
            parentView.addView(wv);
        }

        // This cast needs the WebView to be a direct child of a CoordinatorLayout, which the step
        // above guarantees.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) wv.getLayoutParams();
        layoutParams.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        // Set the behavior
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        // Don't send the standard WebView UserAgent
        if (wvUserAgent == null) {
            wvUserAgent = filterUserAgent(wv);
        }
        wv.getSettings().setUserAgentString(wvUserAgent);
        wv.requestLayout();
        wv.reset();
        that.wv = wv;
    }

    /**
     * Snackbars anchor to the ad container of the layer in front: the article container while an
     * article is open, otherwise the news list container.
     */
    public View getSnackBarAnchor() {
        if (status == STATE_ITEM_VISIBLE) {
            return articleAdContainerView;
        } else {
            return newsAdContainerView;
        }
    }

    /**
     * Steps the reader WebView back when its history holds an earlier page that is different and
     * not internal, and returns whether it did. When it returns false, the back key falls through
     * to performBack.
     */
    public boolean goBackInWebView() {
        boolean goBackDone = false;

        // wv is used just below, so this waits for the WebView setup first.
        waitWV();

        if (wv.canGoBack()) {
            WebBackForwardList wbBF = wv.copyBackForwardList();
            int index = wbBF.getCurrentIndex();

            // Skip history entries that point to the same or to an internal page
            while (index >= 1) {
                String currentUrl = wbBF.getItemAtIndex(index).getUrl().toLowerCase();
                index--;
                String prevUrl = wbBF.getItemAtIndex(index).getUrl().toLowerCase();

                if (!currentUrl.equals(prevUrl) && (prevUrl != null) && !"".equals(prevUrl) &&
                        !"lannorio".equals(prevUrl) &&
                        !"about:blank".equals(prevUrl) &&
                        !prevUrl.startsWith("data:")) {
                    goBackDone = true;
                    wv.goBack();
                    break;
                }
            }
        }

        return goBackDone;
    }

    /**
     * Builds state.feeds as one FeedInfo per enabled feed, with an optional combined feed first,
     * and keeps the stored feed lists in preferences matching the feeds that still exist. Without
     * EnabledFEEDS, feeds come from locale-specific resource arrays; with it, they come from
     * FeedSettings. It also refreshes imagesLoad, and it needs state to exist already.
     */
    public void initFeedsInfo() {

        feedSettings = new FeedSettings(this);

        FeedsOrder = new ArrayList<>();
        FeedUrls = new HashMap<>();
        FeedDescs = new HashMap<>();

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Resources resources = getResources();

        // EnabledFEEDS is a comma-separated list of feed names. Both branches write it, so after
        // the first run every later call takes the FeedSettings branch.
        String enabledFeeds = prefs.getString("EnabledFEEDS", null);

        if (enabledFeeds == null) {

            // Localized feeds are read from the resources
            int idFeeds = resources.getIdentifier("supportedLocalizationsFeeds", "array", this.getPackageName());

            // getIdentifier returns 0 when the array does not exist. In that case FeedsOrder stays
            // empty and only the combined feed can be added.
            if (idFeeds != 0) {

                String[] supportedFeedLocalizations = resources.getStringArray(idFeeds);

                if (supportedFeedLocalizations.length > 0) {

                    // Locale Settings
                    LocaleDetect.DetectedLocale dl = LocaleDetect.autoDetectLocale(this, prefs.getString("Language", ""));

                    String currentFeedSetKey = null;
                    String currentRFeedsId = null;

                    // With no detected locale, the first supported feed array is used together
                    // with the generic RSSFEEDS key.
                    if (dl != null) {
                        currentFeedSetKey = dl.rssFeedsPrefName;
                        currentRFeedsId = dl.feedResName;
                    } else {
                        currentRFeedsId = supportedFeedLocalizations[0];
                        currentFeedSetKey = "RSSFEEDS";
                    }

                    String feedSet = prefs.getString(currentFeedSetKey, null);

                    // Resource arrays hold three strings per feed, in the order name, description,
                    // URL. That is why the loops below step by 3.
                    String[] feeds =
                            getResources().getStringArray(getResources().
                                    getIdentifier(currentRFeedsId, "array", this.getPackageName()));

                    String currentLang =
                            prefs.getString("Language", "");

                    SharedPreferences.Editor edit = prefs.edit();

                    // A stored feed set exists: new feeds are merged in and feeds that have
                    // disappeared are dropped.
                    if (feedSet != null && !feedSet.equals("")) {
                        boolean updatedSettings = false;

                        // Add the feeds that are not in the preferences yet
                        for (int count = 0; count < feeds.length; count += 3) {
                            // A feed counts as new when no enabled flag is stored under its name.
                            // It is then appended, enabled and committed straight away, once per
                            // new feed.
                            boolean keyExists = prefs.contains(feeds[count]);
                            if (!keyExists) {
                                feedSet += "," + feeds[count];
                                edit.putBoolean(feeds[count], true);
                                edit.putString(currentFeedSetKey, feedSet);
                                edit.putString("EnabledFEEDS", feedSet);
                                edit.commit();
                                updatedSettings = true;
                            }
                        }

                        // Compare to current feeds and delete those that don't exist
                        String[] feedSetFeeds = feedSet.split(",");
                        // Example: resource feeds A and B, stored set A,C and no flag for B. B is
                        // appended to give A,C,B, C is not found and is dropped, A,B is stored,
                        // and FeedsOrder gets each of A and B whose flag is true.
                        String adjustedFeedSet = "";
                        for (String feedSetFeed : feedSetFeeds) {
                            int addFeed = 0;
                            // Linear search by name. addFeed ends at feeds.length when the name is
                            // missing.
                            for (; addFeed < feeds.length; addFeed += 3) {
                                if (feedSetFeed.equals(feeds[addFeed])) // Found
                                    break;
                            }
                            if (addFeed < feeds.length) {
                                adjustedFeedSet += feedSetFeed + ",";
                                if (prefs.getBoolean(feedSetFeed, true)) { // Feed to add if enabled
                                    FeedsOrder.add(feedSetFeed);
                                }
                            } else {
                                updatedSettings = true;
                            }
                        }
                        // If updated settings then persist them to store
                        if (updatedSettings) {
                            // Removes the trailing comma left by the loop above; for example, A,B,
                            // becomes A,B.
                            adjustedFeedSet = adjustedFeedSet.replaceAll(",$", "");
                            edit.putString(currentFeedSetKey, adjustedFeedSet);
                            edit.putString("EnabledFEEDS", adjustedFeedSet);
                            edit.commit();
                        } else {
                            edit.putString("EnabledFEEDS", feedSet);
                            edit.commit();
                        }

                    } else {

                        // First run: enable all the feeds
                        feedSet = feeds[0];
                        FeedsOrder.add(feedSet);
                        edit.putBoolean(feeds[0], true);

                        // Start from second feed
                        for (int count = 3; count < feeds.length; count += 3) {
                            feedSet += ("," + feeds[count]);
                            FeedsOrder.add(feeds[count]);
                            edit.putBoolean(feeds[count], true);
                        }

                        edit.putString(currentFeedSetKey, feedSet);
                        edit.putString("EnabledFEEDS", feedSet);
                        edit.commit();
                    }

                    // Only complete triples are used. With seven strings, the entry starting at
                    // index 6 fails 6 + 2 < 7 and is skipped.
                    for (int count = 0; count < feeds.length; count += 3) {
                        if (count + 2 < feeds.length) {
                            // Maintains feed url and description
                            FeedUrls.put(feeds[count], feeds[count + 2]);
                            FeedDescs.put(feeds[count], feeds[count + 1]);
                        }
                    }

                }
            }

        } else {
            // EnabledFEEDS exists: the list is checked against FeedSettings.allFeeds, and names
            // and URLs are taken from FeedSettings.feedData.
            MyLog.d("Feed Settings", "EnabledFeedSetKey found " + enabledFeeds);

            // Strip the enabled feeds that are no longer available
            ArrayList<String> myFeeds = feedSettings.allFeeds;
            boolean updatedSettings = false;
            String[] feedSetFeeds = enabledFeeds.split(",");

            // Unknown names are set to null in place rather than removed, and the remaining names
            // are joined again below.
            for (int feedSetCount = 0; feedSetCount < feedSetFeeds.length; feedSetCount++) {
                if (!myFeeds.contains(feedSetFeeds[feedSetCount])) {
                    MyLog.d("New Settings", "Removed " + feedSetFeeds[feedSetCount]);
                    feedSetFeeds[feedSetCount] = null;
                    updatedSettings = true;
                }
            }
            // If updated settings then persist them to store
            if (updatedSettings) {
                String adjustedEnabledFeedSet = null;
                for (int feedSetCount = 0; feedSetCount < feedSetFeeds.length; feedSetCount++) {
                    if (feedSetFeeds[feedSetCount] != null) {
                        adjustedEnabledFeedSet = (adjustedEnabledFeedSet == null) ? feedSetFeeds[feedSetCount] : adjustedEnabledFeedSet + "," + feedSetFeeds[feedSetCount];
                    }
                }
                // If every name was removed, nothing is written back.
                if (adjustedEnabledFeedSet != null) {
                    feedSetFeeds = adjustedEnabledFeedSet.split(",");
                    prefs.edit().putString("EnabledFEEDS", adjustedEnabledFeedSet).commit();
                }
            }
            // Only names that are enabled (the flag defaults to true) and that have both a
            // description in fields[0] and a URL in fields[1] reach FeedsOrder.
            for (String feedSetFeed : feedSetFeeds) {
                if (prefs.getBoolean(feedSetFeed, true)) {
                    String[] fields = feedSettings.feedData.get(feedSetFeed);
                    if (fields != null && fields[0] != null && fields[1] != null) {
                        FeedsOrder.add(feedSetFeed);
                        FeedDescs.put(feedSetFeed, fields[0]);
                        FeedUrls.put(feedSetFeed, fields[1]);
                    }
                }
            }
        }

        // Build defaults read from resources. If a resource is missing, the value stays false.
        boolean fakeBrowserAgent = false;
        try {
            fakeBrowserAgent = getResources().getBoolean(R.bool.defaultFakeAgent);
        } catch (Exception ignored) {

        }

        boolean hwAccelDefault = false;
        try {
            hwAccelDefault = getResources().getBoolean(R.bool.defaultHWAccel);
        } catch (Exception ignored) {

        }

        // Replaces any previous list. When settings change, onActivityResult has already detached
        // the old adapters before calling this method.
        state.feeds = new ArrayList<>();

        if (changeLog == null) {
            changeLog = new ChangeLog(this, prefs);
        }

        // Most recent news feed built from all the enabled feeds
        boolean enableMR = getResources().getBoolean(R.bool.enableMR);
        // The combined feed appears only when the build enables it and the user setting is on; the
        // setting's default comes from the build.
        boolean enabledMR = prefs.getBoolean("EnableMR", getResources().getBoolean(R.bool.enableMRByDefault));

        if (enableMR && enabledMR) {

            // Feed names are sorted, so the combined URL does not depend on the order of the
            // user's pages.
            int MobilizingRealtimeFeedsCount = FeedsOrder.size();
            String[] sortedOldFeedOrder = new String[MobilizingRealtimeFeedsCount];
            for (int i = 0; i < FeedsOrder.size(); i++) {
                sortedOldFeedOrder[i] = FeedsOrder.get(i);
            }
            Arrays.sort(sortedOldFeedOrder);

            String tmp = "/mr?";
            // With no enabled feed, the URL stays /mr? with no parameters.
            if (MobilizingRealtimeFeedsCount > 0) {
                String feedUrl = FeedUrls.get(sortedOldFeedOrder[0]);
                // Keep only the url wrapped by feedapp?url=
                if (feedUrl != null && (feedUrl.startsWith("http") || feedUrl.startsWith("/feedapp"))) {
                    int urlParamPos = feedUrl.indexOf("feedapp?url=");
                    if (urlParamPos > 0) {
                        feedUrl = feedUrl.substring(urlParamPos + 12);
                    }
                }
                tmp = "/mr?f=" + feedUrl;
            }
            StringBuilder mr = new StringBuilder(tmp);

            // The remaining feeds are added as further f parameters in sorted order. For URLs u1
            // and u2 the result is /mr?f=u1&f=u2.
            for (int j = 1; j < MobilizingRealtimeFeedsCount; j++) {
                String feedUrl = FeedUrls.get(sortedOldFeedOrder[j]);
                if (feedUrl != null && (feedUrl.startsWith("http") || feedUrl.startsWith("/feedapp"))) {
                    int urlParamPos = feedUrl.indexOf("feedapp?url=");
                    if (urlParamPos > 0) {
                        feedUrl = feedUrl.substring(urlParamPos + 12);
                    }
                }
                mr.append("&f=");
                mr.append(feedUrl);
            }

            String mobilizingRealtimeURL = mr.toString();

            // The localized most-recent string serves as both the feed name and its description.
            FeedInfo mobilizingRealtimeFeed =
                    new FeedInfo(this, getString(R.string.feed_most_recent), getString(R.string.feed_most_recent),
                            mobilizingRealtimeURL, fakeBrowserAgent);
            state.feeds.add(mobilizingRealtimeFeed);
        }

        // Pages follow FeedsOrder after the combined feed, so a feed's index here is also its page
        // position.
        for (String feed : FeedsOrder) {
            FeedInfo fi = new FeedInfo(this, feed, FeedDescs.get(feed), FeedUrls.get(feed), fakeBrowserAgent);

            // At this point only the build default marks feeds for hardware acceleration.
            if (hwAccelDefault) {
                // Hardware acceleration flag
                fi.addFlag(FeedInfo.FLAG_HW_ACCEL);
            }

            state.feeds.add(fi);
        }
        // The default Y means images load automatically.
        imagesLoad = prefs.getString("ImagesDownload", "Y");

        // Twitter feeds use the fake agent
        for (int count = 0; count < state.feeds.size(); count++) {
            if (state.feeds.get(count).FeedTitle.contains("Twitter")) {
                state.feeds.get(count).setFakeAgent(true);
            }
        }
    }

    /**
     * Builds the whole UI: window flags, layout, toolbars, drawer, navigation menu, WebView setup,
     * pager and tabs, floating menu and ad containers. It also starts ads if consent is already
     * settled. It creates state but loads no feeds; onStart does that afterwards.
     */
    public void initMainContent(SharedPreferences prefs) {
        MyLog.d(TAG, "InitMainContent");

        try {
            getWindow().getDecorView();
        } catch (RuntimeException rnfe) {
            MobileServices.crashLog("Workaround for #37095334 not working");
            MobileServices.crashExc(rnfe);
        }

        // FullScreen is applied or removed on every call, so turning it off in settings takes
        // effect after a recreate.
        if (prefs.getBoolean("FullScreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Read before the layout is built, so the first showNewsItem already sees it.
        hwAccelDisabled = prefs.getBoolean("HW_ACCEL_DISABLED", false);

        // main.xml control definitions
        setContentView(R.layout.main);

        // A single chrome client is created here and attached to the WebView for every article by
        // showNewsItem.
        myWebChromeClient = new CustomWebChromeClient(this);

        // Progress bar of the webview
        wvpb = findViewById(R.id.wvProgressBar);

        // A freshly built screen starts with no pending exit press.
        timesBack = 0;

        boolean noConnection;

        noConnection = Utils.isNetworkUnavailable(this);

        // Without a network, a dialog appears whose only button closes the activity. Setup
        // continues behind the dialog.
        if (noConnection) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.noConnection));
            builder.setNeutralButton(getString(R.string.exitButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            builder.show();
        }


        // A new state object. Its feeds are filled later, when onStart calls initFeedsInfo.
        state = new InstanceState();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Cache the screen width
        state.screenWidth = metrics.widthPixels;

        // Example: a 1080 x 1920 screen gives an image cap of 1920 / 3 = 640 pixels.
        int maxDisplay = Math.max(metrics.widthPixels, metrics.heightPixels);
        state.maxImageSize = maxDisplay / 3;

        vf = findViewById(R.id.flipper);
        coordinatorLayout2 = findViewById(R.id.coordinatorLayout2);
        relativeLayoutWV = findViewById(R.id.relativeLayoutWV);
        linearLayoutLV = findViewById(R.id.linearLayoutLV);

        // Set the top and bottom android toolbars
        toolbar1 = findViewById(R.id.toolbar1);
        toolbar2 = findViewById(R.id.toolbar2);

        // Show back navigation arrow
        toolbar2.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        // setSupportActionBar sets the actionbar of the app to toolbar
        setSupportActionBar(toolbar1);

        // Use the app logo in the toolbar if configured
        if (getResources().getBoolean(R.bool.ngineUseIconInToolbar)) {
           getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar1.setLogo(R.drawable.ngineIconForToolbarText);
        }

        // Setup drawer view
        navDrawerLayout = findViewById(R.id.drawer_layout);

        // Setup hamburger menu / return arrow
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, navDrawerLayout, R.string.app_name, R.string.app_name);

        // Badge arrow icon built with the given background, border and text colors, used when
        // there is something to show.
        badgeDrawerArrowDrawable = new BadgeDrawerArrowDrawable(this, R.color.red, R.color.red, R.color.white);
        // Keeps the toggle's own icon so it can be restored once no badge is needed.
        defaultDrawerArrowDrawable = actionBarDrawerToggle.getDrawerArrowDrawable();

        navDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        navDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Mark as "not new" if opened once
                if (Globals.getInstance().shouldShowNewButtonInActionBarDrawerToggle(getApplicationContext())) {
                    Globals.getInstance().setNewButtonShowing(getApplicationContext(), false);
                    // Refreshing the counter switches the badge from new to the read-later count,
                    // or back to the plain icon.
                    updateReadLaterItemCounter();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // n/a
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // n/a
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // n/a
            }
        });


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        // Called after home-as-up is enabled, so the toggle icon matches whether the drawer is
        // open.
        actionBarDrawerToggle.syncState();
        // Reset the drawer badge
        updateActionBarDrawerBadge(-1);


        // Setup navigation view
        navigation = findViewById(R.id.navigation_view);
        // Drawer item taps arrive in onNavigationItemSelected.
        navigation.setNavigationItemSelectedListener(this);

        // Show app web page only if the string is defined
        if (!getString(R.string.AppWebPage).isEmpty()) {
            MenuItem itemAppWebPage = navigation.getMenu().findItem(R.id.nav_app_web_page);
            itemAppWebPage.setVisible(true);
            // navigation_app_website is a format string, filled here with the app name.
            itemAppWebPage.setTitle(String.format(getString(R.string.navigation_app_website), getString(R.string.app_name)));
        }
        // Show promotion items depending on country and language
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // Each promotion item is shown only when Utils.isAppPromotionEnabled accepts the device
        // country and language against that item's configured lists.
        if (Utils.isAppPromotionEnabled(country, language,
                getString(R.string.promote_other_app_1_countries),
                getString(R.string.promote_other_app_1_languages))) {
            navigation.getMenu().findItem(R.id.nav_promote_app_1).setVisible(true);
        }
        if (Utils.isAppPromotionEnabled(country, language,
                getString(R.string.promote_other_app_2_countries),
                getString(R.string.promote_other_app_2_languages))) {
            navigation.getMenu().findItem(R.id.nav_promote_app_2).setVisible(true);
        }
        if (Utils.isAppPromotionEnabled(country, language,
                getString(R.string.promote_other_app_3_countries),
                getString(R.string.promote_other_app_3_languages))) {
            navigation.getMenu().findItem(R.id.nav_promote_app_3).setVisible(true);
        }
        // Show invite friend menu only if enabled
        if (MobileServices.appInviteSupported()) {
            // The invite item depends on MobileServices reporting support and is hidden otherwise.
            navigation.getMenu().findItem(R.id.nav_invite_friends).setVisible(true);
        } else {
            navigation.getMenu().findItem(R.id.nav_invite_friends).setVisible(false);
        }

        // Show changelog only if enabled in this language
        try {
            int logID = getResources().getIdentifier("changelog", "raw", this.getPackageName());
            if (logID != 0) {
                navigation.getMenu().findItem(R.id.nav_changelog).setVisible(true);
            }
        } catch (Exception e) {
            // n/a
        }

        // Keeps the screen on by default. onActivityResult applies this setting again after the
        // settings screen closes.
        coordinatorLayout2.setKeepScreenOn(prefs.getBoolean("KeepScreenOn", true));

        // The latch is created before WebViewSetup runs, so any waitWV call waits until that setup
        // counts it down.
        latchWV = new CountDownLatch(1);
        new WebViewSetup(this, prefs).run();

        // The ViewPager containing the feeds
        viewPager = findViewById(R.id.viewflow);
        tabs = findViewById(R.id.tabs);
        // Tabs show the pager's page titles. loadPagerAdapter repeats this call whenever the
        // adapter changes.
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        fab_menu = findViewById(R.id.floatingActionButton);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && fab_menu != null) {
            // Before Lollipop the floating action button is replaced by menu items
            CoordinatorLayout.LayoutParams fabLayout =
                    (CoordinatorLayout.LayoutParams) fab_menu.getLayoutParams();
            // Behavior and anchor are removed so the hidden button no longer reacts to scrolling
            // or follows its anchor view.
            fabLayout.setBehavior(null);
            fabLayout.setAnchorId(-1);
            fab_menu.setLayoutParams(fabLayout);
            fab_menu.setVisibility(View.GONE);
            // Setting the field to null turns off every FAB method and moves the article actions
            // into the toolbar menu.
            fab_menu = null;
        }

        // Most items run their action and then close the menu. The two font-size items leave it
        // open, so repeated taps keep zooming.
        if (fab_menu != null) {
            fab_font_plus = findViewById(R.id.fab_font_plus);
            fab_font_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuFontSizePlus();
                }
            });
            fab_font_minus = findViewById(R.id.fab_font_minus);
            fab_font_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuFontSizeMinus();
                }
            });
            fab_browser = findViewById(R.id.fab_browser);
            fab_browser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuOpenExternalBrowser();
                    closeFABMenu();
                }
            });
            fab_share = findViewById(R.id.fab_share);
            fab_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(currentTitle, currentUrl, "fab_menu", currentDepth, true);
                    closeFABMenu();
                }
            });
            // The star and read-later items get their click handlers each time showFABMenu opens
            // the menu.
            fab_star = findViewById(R.id.fab_star);
            fab_read_later = findViewById(R.id.fab_read_later);
            fab_load_image = findViewById(R.id.fab_load_images);
            fab_load_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImages();
                    closeFABMenu();
                }
            });
            isFABOpen = false;
            fab_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFABOpen) {
                        showFABMenu();
                    } else {
                        closeFABMenu();
                    }
                }
            });
            // When the button uses ScrollAwareFABBehavior, hiding it on scroll also hides an open
            // menu, so the items do not stay on screen without their button.
            ViewGroup.LayoutParams fabLayout = fab_menu.getLayoutParams();
            if (fabLayout instanceof CoordinatorLayout.LayoutParams) {
                if (((CoordinatorLayout.LayoutParams) fabLayout).getBehavior() instanceof ScrollAwareFABBehavior) {
                    ScrollAwareFABBehavior bottomNavigationBehavior =
                            (ScrollAwareFABBehavior) ((CoordinatorLayout.LayoutParams)
                                    fabLayout).getBehavior();
                    bottomNavigationBehavior.setOnHideListener(new ScrollAwareFABBehavior.ShowHideListener() {
                        @Override
                        public void onHide() {
                            if (LannorioRssReaderActivity.this.isFABOpen) {
                                hideFABMenu();
                            }
                        }

                        @Override
                        public void onShow() {
                        }
                    });
                }
            }
        }

        if (changeLog == null) {
            changeLog = new ChangeLog(this, prefs);
        }

        // Written only when the key is missing: true on the very first run, false otherwise. This
        // method does not change it afterwards.
        if (!prefs.contains("allowOneadayInterstitial")) {
            if (changeLog.firstRunEver()) {
                prefs.edit().putBoolean("allowOneadayInterstitial", true).apply();
            } else {
                prefs.edit().putBoolean("allowOneadayInterstitial", false).apply();
            }
        }

        if (lifeCycleListeners == null) {
            lifeCycleListeners = new ArrayList<LifeCycleListener>();
        }

        // Ad containers passed to the ads manager by startAds. getSnackBarAnchor also uses the
        // news and article flippers.
        if (newsAdContainerView == null) {
            newsAdContainerView = findViewById(R.id.admob_newsfeed);
        }
        if (newsAdContainerViewPortrait == null) {
            newsAdContainerViewPortrait = findViewById(R.id.admob_newsfeed_portrait);
        }
        if (newsAdContainerViewLandscape == null) {
            newsAdContainerViewLandscape = findViewById(R.id.admob_newsfeed_landscape);
        }
        if (articleAdContainerView == null) {
            articleAdContainerView = findViewById(R.id.admob_article);
        }
        if (articleAdContainerViewPortrait == null) {
            articleAdContainerViewPortrait = findViewById(R.id.admob_article_portrait);
        }
        if (articleAdContainerViewLandscape == null) {
            articleAdContainerViewLandscape = findViewById(R.id.admob_article_landscape);
        }
        // From here on, startAds may pass the containers to the ads manager.
        adsUIReady = true;
        // Start ads if possible
        if (!waitingConsent && mAdsImpl != null) {
            // Covers the case where the ads manager was created before the UI existed. When it is
            // created later, startAds passes the containers itself.
            mAdsImpl.startAds(getResources().getConfiguration(), newsAdContainerView,
                    articleAdContainerView,
                    newsAdContainerViewPortrait, newsAdContainerViewLandscape,
                    articleAdContainerViewPortrait, articleAdContainerViewLandscape);
        }

        // Set the visible layer
        if (status == STATE_LIST_VISIBLE) {
            // Shows the layer that matches status; a fresh activity starts on the list.
            linearLayoutLV.setVisibility(View.VISIBLE);
            relativeLayoutWV.setVisibility(View.INVISIBLE);
        } else {
            linearLayoutLV.setVisibility(View.INVISIBLE);
            relativeLayoutWV.setVisibility(View.VISIBLE);
        }

        CrashWrapperApp app = (CrashWrapperApp) getApplication();
    }

    /**
     * Handles back. An open drawer is closed first; otherwise the article is left or exit is
     * requested through performBackImpl. Returns true when the event was consumed.
     */
    private boolean performBack() {
        // The back button can close an open navigation drawer
        if (navDrawerLayout.isDrawerOpen(navigation)) {
            navDrawerLayout.closeDrawer(navigation);
            return true;
        }
        // Show interstitials when leaving an article
        if (status == STATE_ITEM_VISIBLE) {
            MyLog.d("interstitials", "Perform Back item visible");
            // The article is closed first, and only then is an interstitial requested from the ads
            // manager.
            boolean returnval = performBackImpl();

            if (mAdsImpl != null) {
                mAdsImpl.showInterstitial();
            }
            return returnval;
        }

        return performBackImpl();
    }

    /**
     * On the list, asks to exit through exitApp. On an article, logs the read, clears the article
     * state, parks or replaces the WebView and slides the reader away. Both states return true.
     */
    private boolean performBackImpl() {
        switch (status) {
            case STATE_LIST_VISIBLE: {
                exitApp(false);
                return true;
            }

            case STATE_ITEM_VISIBLE: {
                status = STATE_LIST_VISIBLE;

                long nowTs = new Date().getTime();

                if (mAdsImpl != null && mAdsImpl.isBannerEnabled()) {
                    // The reload interval is in seconds. A value of 1 or less turns the reload
                    // off.
                    long timeBetweenAdReloadSeconds = getResources().getInteger(R.integer.RemoteConfigDefault_ad_reload_after);

                    // Refresh the banner ads on return to main activity
                    if (timeStartReadingArticle > 0 && timeBetweenAdReloadSeconds > 1 &&
                            nowTs >= (timeStartReadingArticle + timeBetweenAdReloadSeconds * 1000)) {
                        // Example: with a 60 s interval and an article opened at time t, the
                        // banner reloads only when back is pressed at t + 60000 ms or later.
                        mAdsImpl.reloadNewsAd(getResources().getConfiguration());
                    }
                }

                if (MobileServices.isAmplitudeEnabled()) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        // browsed_from is the page title for the feeds pager and the screen name
                        // for other screens. ms_spent is measured from the time showNewsItem
                        // recorded.
                        InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                        if (selectedArticle != null) {
                            eventProperties.put("article_title", selectedArticle.title);
                            eventProperties.put("source", selectedArticle.newsfeed);
                        }
                        if (myAdapter != null) {
                            if (myAdapter instanceof FeedsPagerAdapter) {
                                eventProperties.put("browsed_from", ((FeedsPagerAdapter) myAdapter).
                                        getPageTitle(viewPager.getCurrentItem()));
                            } else {
                                eventProperties.put("browsed_from", myAdapter.getScreenName());
                            }
                        }
                        eventProperties.put("links_opened", articlesOpenedInWebview);
                        eventProperties.put("ms_spent", nowTs - timeStartReadingArticle);
                        eventProperties.put("read_on_web", read_on_web);
                        eventProperties.put("zoom_level", wv.getSettings().getTextZoom());
                        if (currentDepth > -1) {
                            eventProperties.put("browse_depth", currentDepth);
                        }
                        MobileServices.sendAmplitudeEvent("article:read", eventProperties);
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Restores the list toolbar as the action bar and rebuilds the menu for the list
                // state.
                setSupportActionBar(toolbar1);
                supportInvalidateOptionsMenu();
                // Clears the open article. Setting currentDepth to -1 keeps browse_depth out of
                // later events.
                currentUrl = "";
                currentTitle = "";
                currentFeed = null;
                currentDepth = -1;
                selectedArticle = null;
                navigatedAway = false;
                if (wv != null) {
                    // Loading about:blank replaces the article page. The back walk in
                    // goBackInWebView skips that entry.
                    wv.loadUrl("about:blank");

                    // With recycling, the old WebView is paused and a fresh one takes its place.
                    // Otherwise the same WebView gets a client that clears its history on every
                    // load, so back cannot reach earlier article pages.
                    if (getResources().getBoolean(R.bool.recycleWebViewBetweenArticles)) {
                        wv.stopLoading();
                        HigherAPILevelFunctions.onPauseWebView(wv);
                        createWebView(this, coordinatorLayout2);
                    } else {
                        wv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onLoadResource(WebView view, String url) {
                                view.clearHistory();
                                super.onLoadResource(view, url);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                view.clearHistory();
                                super.onPageFinished(view, url);

                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Load links in the same webview
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        HigherAPILevelFunctions.onPauseWebView(wv);
                    }
                }
                // The list is shown at once, and the reader is hidden only when the slide-down
                // ends, so the list is already visible underneath.
                linearLayoutLV.setVisibility(View.VISIBLE);
                Animation slidedown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidedown);

                slidedown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        relativeLayoutWV.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });

                relativeLayoutWV.startAnimation(slidedown);

                // Collapses the floating menu without animation, so the next article starts with
                // it closed.
                resetFABMenu();
                return true;
            }
        }
        return false;
    }

    /**
     * Opens currentUrl in another app. If no app can handle it, a toast shows the URL instead.
     */
    private void menuOpenExternalBrowser() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(currentUrl));
        try {
            startActivity(i);

        } catch (ActivityNotFoundException e) {
            // Exception is thrown if there is no suitable app.
            Toast.makeText(this, getString(R.string.errorActivityNotFoundMessage, Uri.parse(currentUrl)), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Copies an article from notification extras into startNewsItem and returns true when it is
     * complete enough to open. It needs link and ts, with ts newer than the last processed time,
     * and then non-null link, title and newsfeed. Example: with LastNotificationProcessed at 1000,
     * ts 900 is ignored while ts 1200 is accepted.
     */
    private boolean processIntent(Intent i, SharedPreferences prefs) {
        boolean pushNotificationProcessed = false;
        Bundle extras = i.getExtras();
        if (extras != null) {
            MyLog.d_always("Launch intent contains", " extras");
            // Do not process old notifications
            long lastPush = prefs.getLong("LastNotificationProcessed", 0);

            if (extras.containsKey("link") && extras.containsKey("ts") &&
                    extras.getLong("ts") > lastPush) {
                startNewsItem = new NewsItem();
                startNewsItem.link = extras.getString("link");
                startNewsItem.mlink = extras.getString("mlink", null);
                startNewsItem.newsfeed = extras.getString("newsfeed", null);
                startNewsItem.title = extras.getString("title", null);
                startNewsItem.content = extras.getString("content", null);
                startNewsItem.nfname = extras.getString("nfname", null);
                long ts = extras.getLong("ts", 0);

                if (extras.containsKey("SOURCE")) {
                    startNewsItemSource = extras.getString("SOURCE");
                } else {
                    startNewsItemSource = null;
                }
                // a minimal requirement for launch
                if (startNewsItem.link != null && startNewsItem.title != null && startNewsItem.newsfeed != null) {
                    MyLog.d_always("Launch intent contains", "url: " + startNewsItem.link);
                    // Stores the current time rather than ts, so any notification stamped earlier
                    // than now is treated as old from then on.
                    prefs.edit().putLong("LastNotificationProcessed", new Date().getTime()).apply();
                    pushNotificationProcessed = true;
                    MobileServices mobs = MobileServices.getInstance(this);
                    if (mobs != null) {
                        Bundle bp = new Bundle();
                        bp.putString("item_id", startNewsItem.link);
                        bp.putString("item_name", startNewsItem.title.toString());
                        bp.putString("item_brand", startNewsItem.newsfeed);
                        bp.putString("item_url", startNewsItem.link);
                        mobs.AnalyticsLogEvent(this, "My_Notif_Open", bp);
                    }
                    // Reports the notification open, including the timestamp carried by the
                    // notification.
                    Utils.sendStats(getApplicationContext(), "nopen", startNewsItem.link, startNewsItem.img,
                            startNewsItem.mlink, startNewsItem.newsfeed, startNewsItem.nfname, startNewsItem.title, ts);
                } else {
                    MyLog.d_always("Launch intent",
                            "error, null fields in launch intent");
                    // Incomplete extras also clear any article that was pending from before.
                    startNewsItem = null;
                }
            }
        }
        return pushNotificationProcessed;
    }

    // Set the font size of a webview from the settings;
    // with forceUpdate the webview defaults are restored when no size is set
    private void setDefaultFontSize(WebView wv, boolean forceUpdate) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The size is read from the wvFontSize preference only while the cache is 0 or below. An
        // unparsable value leaves the cache at -1, so it is read again next time. Example: "18"
        // sets the default, fixed and minimum sizes to 18.
        if (wvFontSize <= 0) {
            String fontSize =
                    prefs.getString("wvFontSize", "-1");
            MyLog.d("WV", "Set Default Font Size WV " + fontSize);
            if (fontSize != null) {
                try {
                    wvFontSize = Integer.parseInt(fontSize);
                } catch (Exception e) {
                    MyLog.e("WV", "Setting WV font size exception  " + fontSize, e);
                }
            }
        }

        if (wvFontSize > 0) {
            wv.getSettings().setDefaultFontSize(wvFontSize);
            wv.getSettings().setDefaultFixedFontSize(wvFontSize);
            wv.getSettings().setMinimumFontSize(wvFontSize);
            MyLog.d("WV", "Setting WV font size to " + Integer.toString(wvFontSize));
        } else if (forceUpdate) {
            // Read the defaults from a fresh webview
            if (wvDefaultFontSize <= 0 || wvDefaultFixedFontSize <= 0 || wvMinimumFontSize <= 0) {
                // A throwaway WebView supplies the stock sizes. They are cached, so this happens
                // once until onActivityResult clears the cache.
                WebView temp = new WebView(this);
                wvDefaultFontSize = temp.getSettings().getDefaultFontSize();
                wvDefaultFixedFontSize = temp.getSettings().getDefaultFixedFontSize();
                wvMinimumFontSize = temp.getSettings().getMinimumFontSize();
            }
            wv.getSettings().setDefaultFontSize(wvDefaultFontSize);
            wv.getSettings().setDefaultFixedFontSize(wvDefaultFixedFontSize);
            wv.getSettings().setMinimumFontSize(wvMinimumFontSize);
        }
    }


    /**
     * Hides the menu items with the standard FAB hide animation instead of sliding them back. It
     * is used when the main button scrolls out of view.
     */
    private void hideFABMenu() {
        if (fab_menu == null)
            return;
        fab_font_plus.hide(fabListenerReset);
        fab_font_minus.hide(fabListenerReset);
        fab_browser.hide(fabListenerReset);
        fab_share.hide(fabListenerReset);
        fab_star.hide(fabListenerReset);
        fab_read_later.hide(fabListenerReset);
        fab_load_image.hide(fabListenerReset);
        isFABOpen = false;
    }

    /**
     * Looks for a name in a name, description, URL triple array by checking only every third
     * entry, starting at 0.
     */
    private boolean isInFeedInfo(String feed, String[] feedInfo) {
        for (int count = 0; count < feedInfo.length; count += 3) {
            if (feed.equals(feedInfo[count])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true unless idx names an existing feed with loaded items and pos falls inside that
     * item list. Every item action calls it first, so positions from an outdated page are ignored.
     */
    private boolean isNewsItemInvalid(int idx, int pos) {
        if (idx >= 0 && pos >= 0 && state != null) {
            ArrayList<FeedInfo> feeds = state.feeds;
            if (feeds != null && idx < feeds.size() && feeds.get(idx) != null
                    && feeds.get(idx).feedData != null && feeds.get(idx).feedData.feed != null
                    && pos < feeds.get(idx).feedData.feed.size()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies changes made in the settings screen, which uses request code 5. The cached font
     * sizes and user agent are cleared for any result, so the next WebView setup reads them again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MobileServices.crashLog("onActivityResult " + requestCode + " result " + resultCode);
        // Reset cached font size
        wvFontSize = -1;
        wvDefaultFontSize = -1;
        wvDefaultFixedFontSize = -1;
        wvMinimumFontSize = -1;
        // Reset cached webview user agent
        wvUserAgent = null;

        // The keep-screen-on setting is applied again for every result.
        if (coordinatorLayout2 != null) {
            coordinatorLayout2.setKeepScreenOn(PreferenceManager.getDefaultSharedPreferences(this).
                    getBoolean("KeepScreenOn", true));
        }

        switch (requestCode) {
            case 5:
                // Returning from the settings
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                // Reload news if feed source changed
                if (Utils.isSet(resultCode, Utils.RESULT_PREFERENCE_FEEDS_RELOAD) && state != null && state.feeds != null) {
                    // Old adapters are removed as read-item listeners before the feed list is
                    // replaced, so they stop receiving updates for feeds that no longer exist.
                    ReadItemManager readItemManager = ReadItemManager.getInstance();
                    // Remove the listeners of the existing adapters
                    for (FeedInfo feed : state.feeds) {
                        if (feed.singleFeedAdapter != null) {
                            readItemManager.delReadItemListeners(feed.singleFeedAdapter);
                        }
                    }

                    // Drop old feeds
                    state.feeds.clear();

                    // Load new feeds
                    initFeedsInfo();

                    // Recreate pager adapter
                    loadPagerAdapter(new FeedsPagerAdapter(this));

                    if (wv != null) {
                        // true: with no stored size, the WebView goes back to its stock sizes.
                        setDefaultFontSize(wv, true);
                    }
                }

                // Change ImagesLoading setting
                if (Utils.isSet(resultCode, Utils.RESULT_PREFERENCE_PREFS_RELOAD)) {
                    imagesLoad = prefs.getString("ImagesDownload", "Y");
                }


                if (Utils.isSet(resultCode, Utils.RESULT_PREFERENCE_FONTS_CHANGE)) {
                    // Apply the selected typeface
                    String userSelectedTypeface =
                            prefs.getString("fontText", "L");

                    // D keeps the system font, B selects the bold font and any other value the
                    // regular one. ViewPump.init replaces the global setup for views inflated
                    // after this point.
                    if (!"D".equals(userSelectedTypeface)) {
                        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
                        if ("B".equals(userSelectedTypeface)) {
                            configBuilder.setDefaultFontPath("fonts/NotoSansUI-Bold.ttf");
                        } else {
                            configBuilder.setDefaultFontPath("fonts/NotoSansUI-Regular.ttf");
                        }
                            /* Rebuild the interceptor */
                        ViewPump newViewPump =
                        ViewPump.builder()
                                .addInterceptor(new CalligraphyInterceptor(
                                        configBuilder
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()
                                )).
                                build();

                        ViewPump.init(newViewPump);
                    }
                }

                // Reschedule the notifications
                if (Utils.isSet(resultCode, Utils.RESULT_PREFERENCE_NOTIFICATIONS)) {
                    // Each isSet check is independent, so one result can trigger several of these
                    // steps.
                    Notifications.ensureNotificationJob(getApplicationContext());
                }

                // Recreate the activity so the new settings are applied
                if (Utils.isSet(resultCode, Utils.RESULT_PREFERENCE_ADS_RELOAD) ||
                        Utils.isSet(resultCode, Utils.RESULT_PREFERENCE_RECREATE_UI)) {

                    if (mAdsImpl != null) {
                        mAdsImpl.readAdModel();
                    }
                    // recreate rebuilds the activity with the new settings. Returning here skips
                    // the rest, including the superclass call.
                    recreate();
                    return;
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when an ads configuration arrives. It starts ads only while startAds is waiting, and
     * falls back to the default configuration if none is stored.
     */
    @Override
    public void onAdConfigCallback(long updatedTimeInMS) {
        if (startAdsAfterConfig) {
            Globals globals = Globals.getInstance();
            // Use the default config if none was received
            if (!globals.hasAdsConfig()) {
                globals.setAdsConfig(Globals.getInstance().getDefaultAdsConfig(LannorioRssReaderActivity.this));
            }
            // Start ads after config received
            startAds();
        }
    }

    /**
     * Passes configuration changes on to every registered listener, after the superclass has
     * handled them.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        MobileServices.crashLog("onConfigurationChanged " + config.toString());
        MyLog.d(TAG, "onConfigurationChanged " + config.toString());

        super.onConfigurationChanged(config);

        if (lifeCycleListeners != null) {
            for (LifeCycleListener listener : lifeCycleListeners) {
                listener.onConfigurationChanged(config);
            }
        }
    }


    /**
     * Personal consent starts personalized ads; any other consent starts non-personalized ones.
     * The response event is sent only when userPrefersAdFree is true.
     */
    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentInfo, boolean userPrefersAdFree) {
        if (consentInfo.getConsent().isPersonalConsent()) {
            if (userPrefersAdFree && MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("response", true);
                    MobileServices.sendAmplitudeEvent("pop_up:personalization_allowed:responded", eventProperties);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            startPersonlizedAds();
        } else {
            if (userPrefersAdFree && MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("response", false);
                    MobileServices.sendAmplitudeEvent("pop_up:personalization_allowed:responded", eventProperties);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            startNonPersonlizedAds();
        }
    }

    /**
     * When the consent dialog is turned off for this build, non-personalized ads start directly
     * without asking.
     */
    @Override
    public void onConsentNeedsToBeRequested(final GDPRPreperationData consentRequest) {
        if (getResources().getBoolean(R.bool.enableConsentDialog)) {
            MyLog.d("GDPR", "showing dialog");
            PnutsGDPR.getInstance(this).showDialog(this , consentRequest.getLocation());
        } else {
            MyLog.d("GDPR", "consent dialog disabled -> NON_PERSONALIZED");
            startNonPersonlizedAds();
        }
    }

    /**
     * The order matters. The theme is set before super.onCreate so the UI uses it, and the ad SDKs
     * are set up before ads can start. initMainContent then builds the UI, and processIntent
     * stores any notification article for onStart to open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MobileServices mobs = MobileServices.getInstance(this);
        mobs.installSplashScreen(this);
        Globals globals = Globals.getInstance();

        if (savedInstanceState != null) {
            MobileServices.crashLog("onCreate: " + savedInstanceState.toString());
            MyLog.d(TAG, "onCreate: " + savedInstanceState.toString());
        } else {
            MobileServices.crashLog("onCreate: savedInstanceState null");
            MyLog.d(TAG, "onCreate: savedInstanceState null");
        }
        // Load the dark mode setting before creating the UI
        globals.loadDarkModeSetting(this);
        globals.setThemeAccordingToDarkMode(this, mobs);

        try {
            getWindow().getDecorView();
        } catch (RuntimeException rnfe) {
            MobileServices.crashLog("Workaround for #37095334 not working");
            MobileServices.crashExc(rnfe);
        }
        super.onCreate(savedInstanceState);
        globals.initMobileAds(this);
        globals.initAudienceNetwork(this, true);
        globals.initApplovin(this);
        MobileServices.initAmplitude(this);

        // Makes the first onStart move the pager to page 0.
        isAppStarting = true;
        countZoomInShowToast = 4;
        wvFontSize = -1;
        wvDefaultFontSize = -1;
        wvDefaultFixedFontSize = -1;
        wvMinimumFontSize = -1;

        // Both handlers are created here on the UI thread, before anything posts to them.
        mUIThreadHandler = new Handler();
        threadHandler = new ThreadHandler();

        maxDepths = new HashMap<>();
        if (lifeCycleListeners == null) {
            lifeCycleListeners = new ArrayList<>();
        }
        adsUIReady = false;

        // Before showing ad check consent
        if (getResources().getBoolean(R.bool.enableGDPR)) {
            // Ads wait for the consent flow that onStart triggers.
            waitingConsent = true;
        } else {
            // Without GDPR handling, personalized ads start from a post that runs after onCreate
            // has returned, once initMainContent has built the UI.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LannorioRssReaderActivity.this.startPersonlizedAds();
                }
            }, 10);
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reset the user properties at startup
        mobs.AnalyticsSetUserProperty(this, "imgPosition",
                prefs.getString("imgPosition",
                        getString(R.string.defaultImagePosition)));
        mobs.AnalyticsSetUserProperty(this, "appTheme",
                prefs.getString("appTheme",
                        getString(R.string.defaultAppTheme)));

        MobileServices.sendAmplitudeUserProperties(this);
        initMainContent(prefs);

        // Handle notifications
        processIntent(getIntent(), prefs);

        // Rating prompts run only when the build enables them.
        if (getResources().getBoolean(R.bool.config_use_ratings)) {
            AppRater.app_launched(this, getString(R.string.app_name));
        }

        // Makes sure the notification job is scheduled on every create.
        Notifications.ensureNotificationJob(getApplicationContext());
    }

    /**
     * For devices whose Build.BRAND matches the checked value, the menu key-down is consumed so
     * that onKeyUp can open the menu itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The MENU key of LGE devices is handled on key up
            if ("LGE".equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * For those devices, key-up opens the options menu. For everyone, an initial, non-canceled
     * back key-up goes through the WebView history and then performBack.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The MENU key of LGE devices opens the options menu
            if ("LGE".equalsIgnoreCase(Build.BRAND)) {

                openOptionsMenu();

                return true;
            }
        }

        MyLog.d("", "Key Up " + Integer.toString(keyCode) + " : " + event.toString());

        // Only a fresh, non-canceled back press counts. Repeated or canceled presses return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && !event.isCanceled()) {

            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(this);

            // With BackWebViewHistory on (the default), back first walks the reader's web history
            // and only afterwards leaves the article or the app.
            if (prefs.getBoolean("BackWebViewHistory", true) && goBackInWebView()) {
                return true;
            } else {
                return performBack();
            }
        }
        return false;
    }

    /**
     * The four list entries replace the pager adapter; the other entries open dialogs, external
     * pages or settings. It returns false, so the drawer does not mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        int id = menuItem.getItemId();
        Globals globals = Globals.getInstance();
        Bundle bp = new Bundle();

        if (id == R.id.nav_news) {
            // Each list entry gets a new adapter. loadPagerAdapter notifies the old one and moves
            // to page 0.
            loadPagerAdapter(new FeedsPagerAdapter(this));


        } else if (id == R.id.nav_history) {
            loadPagerAdapter(new HistoryPagerAdapter(this));

        } else if (id == R.id.nav_starred) {
            loadPagerAdapter(new StarredPagerAdapter(this));

        } else if (id == R.id.nav_read_later) {
            loadPagerAdapter(new ReadLaterPagerAdapter(this));

        } else if (id == R.id.nav_contact) {
            Utils.sendFeedbackEmail(this);

        } else if (id == R.id.nav_invite_friends) {
            // The shared text is the app's store URL from MobileServices.
            String appPackageName = MobileServices.getAppUrl(this);

            Uri imageUri = Uri.parse(appPackageName);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, appPackageName);
            share.setType("text/plain");

            Intent sharingIntent;

            // From API 22 the chooser takes an IntentSender, so the SHARE_ACTION broadcast learns
            // which target was picked. FLAG_IMMUTABLE exists from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                /* Sends tracking event on share action */
                Intent shareReceiverIntent = new Intent("it.lannorio.share.SHARE_ACTION");
                shareReceiverIntent.putExtra("eventName", "sidebar:share:sent");
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, shareReceiverIntent,
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, shareReceiverIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT );
                }
                sharingIntent = Intent.createChooser(share, null,
                        pendingIntent.getIntentSender());
            } else {
                sharingIntent = Intent.createChooser(share, null);
            }

            startActivity(sharingIntent);

            if (MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();

                try {
                    MobileServices.sendAmplitudeEvent("sidebar:share:clicked", eventProperties);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, PrefsFragmentActivity.class);
            // Request code 5 is the code onActivityResult handles.
            startActivityForResult(intent, 5);

        } else if (id == R.id.nav_changelog) {

            ChangeLog changeLog = new ChangeLog(this);
            changeLog.getFullLogDialog().show();

        } else if (id == R.id.nav_app_web_page) {
            Utils.openExternalUrl(this, getString(R.string.AppWebPage));

            if (MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();

                try {
                    eventProperties.put("destination", getString(R.string.AppWebPage));
                    eventProperties.put("kind", "AppWebPage");
                    MobileServices.sendAmplitudeEvent("sidebar:link_clicked", eventProperties);
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nav_promote_app_1) {
            Utils.openAppStoreLink(this, getString(R.string.promote_other_app_1_package_name));
            if (MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();

                try {
                    eventProperties.put("destination", getString(R.string.promote_other_app_1_package_name));
                    eventProperties.put("kind", "promotion 1");
                    MobileServices.sendAmplitudeEvent("sidebar:link_clicked", eventProperties);
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nav_promote_app_2) {
            Utils.openAppStoreLink(this, getString(R.string.promote_other_app_2_package_name));
            if (MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();

                try {
                    eventProperties.put("destination", getString(R.string.promote_other_app_2_package_name));
                    eventProperties.put("kind", "promotion 2");
                    MobileServices.sendAmplitudeEvent("sidebar:link_clicked", eventProperties);
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nav_promote_app_3) {
            Utils.openAppStoreLink(this, getString(R.string.promote_other_app_3_package_name));
            if (MobileServices.isAmplitudeEnabled()) {
                JSONObject eventProperties = new JSONObject();

                try {
                    eventProperties.put("destination", getString(R.string.promote_other_app_3_package_name));
                    eventProperties.put("kind", "promotion 3");
                    MobileServices.sendAmplitudeEvent("sidebar:link_clicked", eventProperties);
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nav_logout) {
            exitApp(true);
        }

        // The drawer closes after any item, including those that leave the app.
        navDrawerLayout.closeDrawers();
        return false;
    }


    /**
     * A notification arriving while the activity already exists opens its article at once instead
     * of waiting for onStart. The source becomes newIntent, or newIntent followed by a colon and
     * the SOURCE extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
        MobileServices.crashLog("onNewIntent");
        MyLog.d_always(TAG, "onNewIntent " + Utils.intentToString(intent));
        super.onNewIntent(intent);
        String source = "newIntent";
        if (intent.hasExtra("SOURCE")) {
            source += ":" + intent.getExtras().getString("SOURCE");
        }
        if (processIntent(intent, PreferenceManager.getDefaultSharedPreferences(this))) {
            showNewsItem(startNewsItem, -1, source, -1);
            startNewsItem = null;
        }
    }


    /**
     * Handles toolbar items. Most return true, while settings and load images fall through to
     * return false after acting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MobileServices.crashLog("onOptionsItemSelected " + item.getItemId());
        MyLog.d(TAG, "onOptionsItemSelected " + item.getItemId());

        switch (item.getItemId()) {
            case MENU_SHARE: {
                InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                PagerAdapter currentAdapter = viewPager.getAdapter();
                String from = myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem());
                share(currentTitle, currentUrl, from, currentDepth, true);
                return true;
            }

            case MENU_HOME:
                menuOpenExternalBrowser();
                return true;

            case MENU_FONT_SIZE_PLUS:
                menuFontSizePlus();
                return true;

            case MENU_FONT_SIZE_MINUS:
                menuFontSizeMinus();
                return true;

            case MENU_REFRESH:
                if (viewPager != null) {
                    refreshFeed(viewPager.getCurrentItem());
                }
                return true;

            case MENU_EXIT:
                finish();
                return true;

            // Uses the same request code 5 as the drawer entry, so onActivityResult treats both
            // the same way.
            case MENU_SETTINGS:
                Intent intent = new Intent(this, PrefsFragmentActivity.class);
                startActivityForResult(intent, 5);
                break;

            case MENU_LOADIMAGE:
                loadImages();
                break;

            case MENU_PROMOTE_APP_1:
                // Open app market link
                Utils.openAppStoreLink(this, getString(R.string.promote_other_app_1_package_name));
                return true;

            case MENU_PROMOTE_APP_2:
                // Open app market link
                Utils.openAppStoreLink(this, getString(R.string.promote_other_app_2_package_name));
                return true;

            case MENU_PROMOTE_APP_3:
                // Open app market link
                Utils.openAppStoreLink(this, getString(R.string.promote_other_app_3_package_name));
                return true;

            case MENU_FEEDBACK:
                Utils.sendFeedbackEmail(this);
                return true;

            // The up arrow closes an open article. On the list, the drawer toggle handles it.
            case android.R.id.home:
                if (status == STATE_ITEM_VISIBLE) {
                    // Close article details
                    performBack();
                }  else {
                    // actionBarDrawerToggle still needs the events
                    if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
                        return true;
                    }
                }
                break;

            case MENU_CHANGELOG:
                ChangeLog changeLog = new ChangeLog(this);
                changeLog.getFullLogDialog().show();
                return true;

            // Jump-to lists the feed descriptions in state.feeds order and uses the tapped
            // position directly as the pager page.
            case MENU_JUMPTO:
                if (state == null || state.feeds == null || state.feeds.size() == 0) {
                    return false;
                }

                final CharSequence[] items = new CharSequence[state.feeds.size()];

                for (int i = 0; i < state.feeds.size(); i++) {
                    items[i] = state.feeds.get(i).FeedDesc;
                }

                final View view = getLayoutInflater().inflate(R.layout.alert_dialog_jumpto, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);

                builder.setTitle(R.string.DialogJumpToName);

                final AlertDialog alert = builder.create();

                ListView feedList = view.findViewById(R.id.feedlist);
                feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject eventProperties = new JSONObject();

                            try {
                                eventProperties.put("site", items[position]);
                                eventProperties.put("list_pos", position);
                                MobileServices.sendAmplitudeEvent("jump_to_site:jumped", eventProperties);
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        // The dialog closes after the jump, and the page change reaches
                        // onPageSelected.
                        viewPager.setCurrentItem(position);
                        alert.dismiss();
                    }
                });
                feedList.setAdapter(new ArrayAdapter<>(this,
                        R.layout.simple_list_item_1, items));
                getResources().getIdentifier("titleDivider", "id", "android");

                if (MobileServices.isAmplitudeEnabled()) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        MobileServices.sendAmplitudeEvent("jump_to_site:shown", eventProperties);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                alert.show();

                return true;

            default:
                return false;
        }

        return false;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets the exit double-press count and logs the screen name followed by :shown, with the
     * page title as category.
     */
    @Override
    public void onPageSelected(int position) {
        timesBack = 0;
        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();
            try {
                InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                eventProperties.put("category", viewPager.getAdapter().getPageTitle(position));
                MobileServices.sendAmplitudeEvent(myAdapter.getScreenName() + ":shown", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
    }

    /**
     * Called for each page load in the reader. The internal LANNORIO base and data: URLs are
     * skipped, so only real web pages update currentUrl and count as opened links.
     */
    public void onPageStarted(String url) {
        if (!url.startsWith("LANNORIO") && !url.startsWith("data:")) {

            MyLog.d("onPageStarted", url);

            currentUrl = url;
            articlesOpenedInWebview++;
            read_on_web = true;
        }
    }

    /**
     * Pauses the config helper, the WebView and every lifecycle listener before the superclass
     * pause.
     */
    @Override
    public void onPause() {
        MyLog.d_always("LannoRioReader", "onPause");
        MobileServices.crashLog("onPause");

        if (mAppConfig != null) {
            mAppConfig.onPause();
        }

        // Paused here and resumed in onResume only while an article is shown.
        if (wv != null) {
            HigherAPILevelFunctions.onPauseWebView(wv);
        }

        if (lifeCycleListeners != null) {
            for (LifeCycleListener listener : lifeCycleListeners) {
                listener.onPause();
            }
        }
        super.onPause();
    }

    /**
     * Rebuilds the toolbar menu from scratch each time, based on status. The list gets jump-to and
     * a refreshed read-later counter. An article gets the font, browser and share actions only
     * when there is no floating menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();

        Resources resources = getResources();
        switch (status) {
            case STATE_LIST_VISIBLE: {
                MenuItem item;

                item = menu.add(Menu.NONE, MENU_JUMPTO, Menu.NONE, R.string.MenuJumpTo);
                item.setIcon(Utils.getResIdFromAttribute(this, R.attr.mytheme_drawable_icon_jump_to));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                updateReadLaterItemCounter();

                break;
            }

            case STATE_ITEM_VISIBLE: {
                MenuItem item;

                // Without the floating action button the article actions go in the toolbar
                if (fab_menu == null) {
                    item = menu.add(Menu.NONE, MENU_FONT_SIZE_MINUS, Menu.NONE, R.string.MenuFontSizeMinus);
                    item.setIcon(R.drawable.ic_action_appbar_text_size_minus_white);
                    MenuItemCompat.setShowAsAction(item,
                            MenuItem.SHOW_AS_ACTION_ALWAYS);


                    item = menu.add(Menu.NONE, MENU_FONT_SIZE_PLUS, Menu.NONE, R.string.MenuFontSizePlus);
                    item.setIcon(R.drawable.ic_action_appbar_text_size_plus_white);
                    MenuItemCompat.setShowAsAction(item,
                            MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item = menu.add(Menu.NONE, MENU_HOME, Menu.NONE, R.string.MenuHome);
                    item.setIcon(R.drawable.ic_action_location_web_site_white);
                    MenuItemCompat.setShowAsAction(item,
                            MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.ShareNews);
                    item.setIcon(R.drawable.ic_action_social_share_white);
                    MenuItemCompat.setShowAsAction(item,
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                }



                // Offer manual image loading when images are not loaded automatically
                if (!automaticImageLoading(imagesLoad, this)) {
                    if (fab_menu == null) {
                        item = menu.add(Menu.NONE, MENU_LOADIMAGE, Menu.NONE, getString(R.string.MenuLoadImages));
                        item.setIcon(android.R.drawable.ic_menu_gallery);
                        MenuItemCompat.setShowAsAction(item,
                                MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }

                break;
            }
        }

        return true;
    }

    /**
     * Takes page titles as the share title, skipping the internal LANNORIO and data: pages.
     */
    public void onReceivedTitle(String title) {
        if (!title.startsWith("LANNORIO") && !title.startsWith("data:")) {
            currentTitle = title;
        }
    }

    /**
     * Mirrors onPause, but resumes the WebView only while an article is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        MyLog.d_always("LannoRioReader", "onResume");
        MobileServices.crashLog("onResume");

        if (mAppConfig != null) {
            mAppConfig.onResume();
        }

        // On the list the WebView stays paused until showNewsItem resumes it.
        if (wv != null && status == STATE_ITEM_VISIBLE) {
            HigherAPILevelFunctions.onResumeWebView(wv);
        }

        if (lifeCycleListeners != null) {
            for (LifeCycleListener listener : lifeCycleListeners) {
                listener.onResume();
            }
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Refresh the user properties
        MobileServices mobs = MobileServices.getInstance(this);
        mobs.AnalyticsSetUserProperty(this, "imgPosition",
                prefs.getString("imgPosition", "Default"));
        mobs.AnalyticsSetUserProperty(this, "appTheme",
                prefs.getString("appTheme", "Default"));

    }

    /**
     * Runs after initMainContent. It triggers the consent check, reloads the banner when the app
     * was stopped long enough, loads feeds and the pager adapter on first start, shows the change
     * log and opens any pending notification article.
     */
    @Override
    public void onStart() {
        super.onStart();

        MobileServices.crashLog("onStart");
        MyLog.d_always(TAG, "onStart");

        long timeBetweenAdReloadSeconds = getResources().getInteger(R.integer.RemoteConfigDefault_ad_reload_after);
        // The consent check is posted, so it runs after this start has completed.
        if (waitingConsent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PnutsGDPR.getInstance(LannorioRssReaderActivity.this).checkIfNeedsToBeShown(LannorioRssReaderActivity.this);
                }
            }, 10);
        }

        if (mAdsImpl != null && mAdsImpl.isBannerEnabled()) {
            long nowStart = new Date().getTime();

            // Refresh the banner ads on return to main activity
            if (onStopTime > 0 && timeBetweenAdReloadSeconds > 1 && nowStart >= (onStopTime + timeBetweenAdReloadSeconds * 1000)) {
                mAdsImpl.reloadNewsAd(getResources().getConfiguration());
            }
        }

        // Cleared so the next start only reloads after a new stop; a value of 0 never triggers a
        // reload.
        onStopTime = 0;

        // The formatter is reused, and its reference is moved to now so relative times stay
        // current.
        if (pt == null) {
            pt = Globals.getInstance().getPrettyTime();
        } else {
            pt.setReference(new Date());
        }

        MobileServices.getInstance(this).fetchRemoteConfig();

        if (mAppConfig == null) {
            mAppConfig = new AppConfig(this);
        }

        // initMainContent has already created state, so only the feeds can be missing here.
        if (state.feeds == null) {
            initFeedsInfo();
        }

        // If there is no bound PagerAdapter bind one.
        if (viewPager.getAdapter() == null) {
            loadPagerAdapter(new FeedsPagerAdapter(this));
        }

        if (mAdsImpl != null) {
            // Display one a day ad
            mAdsImpl.checkOneADayInterstitial();
        }

        // Happens only on the first start and after a confirmed exit, not when returning from
        // another screen.
        if (isAppStarting) {
            viewPager.setCurrentItem(0);
            isAppStarting = false;
        }

        ChangeLog changeLog = new ChangeLog(this);
        try {
            int changeLogID =
                    getResources().getIdentifier("changelog", "raw", this.getPackageName());
            // The full log appears on the first run ever. Otherwise the short log appears when
            // ChangeLog reports a first run.
            if (changeLogID != 0) {

                if (changeLog.firstRunEver()) {
                    changeLog.getFullLogDialog().show();
                } else if (changeLog.firstRun()) {
                    changeLog.getLogDialog().show();
                }
            }
        } catch (Exception ignored) {

        }


        // The update check runs only when the build enables it.
        if (getResources().getBoolean(R.bool.config_use_updatecheck)) {
            mAppConfig.updateCheck();
        }

        // A notification article from onCreate is opened here, once the feeds exist so its feed
        // can be matched.
        if (startNewsItem != null) {
            String source = (startNewsItemSource != null) ? startNewsItemSource : "startNewsItem";
            showNewsItem(startNewsItem, -1, source, -1);
            startNewsItem = null;
        }
    }

    /**
     * Cancels running feed downloads, records the stop time for the banner reload check and sends
     * the collected maxDepths.
     */
    @Override
    public void onStop() {
        MobileServices.crashLog("onStop");
        MyLog.d_always("LannoRioReader", "onStop");

        // Cancel the running feed tasks
        if (state != null && state.feeds != null) {
            for (FeedInfo fi : state.feeds) {
                if (fi != null && fi.feedTask != null) {
                    fi.feedTask.cancel(true);
                }
            }
        }

        // onStart compares against this time to decide whether to reload the banner.
        onStopTime = (new Date()).getTime();

        // Send maxDepth metrics then reset
        if (MobileServices.isAmplitudeEnabled() && maxDepths != null && !maxDepths.isEmpty()) {
            JSONObject eventProperties = new JSONObject();

            try {
                for (String feedSite : maxDepths.keySet()) {
                    eventProperties.put(feedSite, maxDepths.get(feedSite));
                }
                MobileServices.sendAmplitudeEvent("onStop:maxdepths", eventProperties);

                // The map is reset only after the event was sent; on an exception it keeps its
                // values for the next stop.
                maxDepths = new HashMap<>();
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Blocks the calling thread until latchWV reaches zero. Callers use it before touching wv so
     * they never see the WebView before setup has finished.
     */
    private void waitWV() {
        boolean retry = false;
        do {
            try {
                latchWV.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                retry = true;
            }

        } while (retry);
    }

    /**
     * Text zoom steps up by 25 below 100 and by 50 from 100, and stops once it reaches 300: 50,
     * 75, 100, 150, 200, 250, 300. The zoom event is sent even when the limit blocked the change.
     */
    private void menuFontSizePlus() {

        waitWV();
        int tsize = wv.getSettings().getTextZoom();

        if (tsize < 300) {
            if (tsize < 100)
                wv.getSettings().setTextZoom(tsize + 25);
            else
                wv.getSettings().setTextZoom(tsize + 50);

            wv.invalidate();
        }


        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();

            try {
                eventProperties.put("zoom_in", true);
                eventProperties.put("source", currentFeed);
                MobileServices.sendAmplitudeEvent("article:zoom", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Mirror of zooming in: zoom steps down by 50 above 100 and by 25 at or below 100, stopping at
     * 50: 300, 250, 200, 150, 100, 75, 50.
     */
    private void menuFontSizeMinus() {
        waitWV();
        int tsize = wv.getSettings().getTextZoom();

        if (tsize > 50) {
            if (tsize <= 100)
                wv.getSettings().setTextZoom(tsize - 25);
            else
                wv.getSettings().setTextZoom(tsize - 50);

            wv.invalidate();

        }

        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();

            try {
                eventProperties.put("zoom_in", false);
                eventProperties.put("source", currentFeed);
                MobileServices.sendAmplitudeEvent("article:zoom", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Turns on image loading and shows the article again. When currentContent exists and the
     * WebView URL is null or starts with about:, the feed content is rendered again; otherwise the
     * current page is reloaded.
     */
    private void loadImages() {

        waitWV();

        // If there is a visible content visualize it
        if (currentContent != null && (wv.getUrl() == null || wv.getUrl().startsWith("about:"))) {
            wv.getSettings().setLoadsImagesAutomatically(true);
            wv.loadDataWithBaseURL("LANNORIO", currentContent, "text/html", "utf-8", null);
        } else {// Otherwise reload the page
            wv.getSettings().setLoadsImagesAutomatically(true);
            wv.reload();
        }
    }

    /**
     * Removes the WebView markers from the default user agent. Example: "Mozilla/5.0 (Linux;
     * Android 10; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/90.0 Mobile
     * Safari/537.36" becomes "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like
     * Gecko) Chrome/90.0 Mobile Safari/537.36".
     */
    private String filterUserAgent(MyWebView wv) {
        String userAgent = wv.getSettings().getUserAgentString();

        // Remove the WebView markers from the user agent
        if (userAgent.contains("; wv"))
            userAgent = userAgent.replace("; wv", "");

        if (userAgent.contains(";wv"))
            userAgent = userAgent.replace(";wv", "");

        if (userAgent.contains(" Version/")) {
            userAgent = userAgent.replaceFirst(" Version/\\S*", "");
        }
        return userAgent;
    }

    /**
     * Leaves the app after confirmation: a dialog when ExitConfirmation is on (the default),
     * otherwise a second back press. navDrawerEvent only sets the method reported in the exit
     * event.
     */
    private void exitApp(boolean navDrawerEvent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Show alert, only if setting enabled, otherwise implement double back exit
        if (prefs.getBoolean("ExitConfirmation", true)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.CloseMessage, getString(R.string.app_name)))
                    .setCancelable(false)
                    .setPositiveButton(R.string.exitButton,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Makes the next onStart go back to the first page if the
                                    // activity is started again.
                                    isAppStarting = true;
                                    if (MobileServices.isAmplitudeEnabled()) {
                                        JSONObject eventProperties = new JSONObject();
                                        try {
                                            eventProperties.put("method", navDrawerEvent ? "sidebar" : "back");
                                            MobileServices.sendAmplitudeEvent("exit", eventProperties);
                                            maxDepths = new HashMap<>();
                                        } catch (NullPointerException | JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    finish();
                                }
                            })

                    .setNegativeButton(R.string.cancelButton,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.create().show();
        } else {
            // Example: the first back press shows a toast and sets timesBack to 1. A second press
            // before any page change or article open finishes the activity.
            if (timesBack == 0) {
                timesBack++;
                Toast.makeText(this, R.string.exitConfirmationToast, Toast.LENGTH_SHORT).show();
            } else {
                isAppStarting = true;
                if (MobileServices.isAmplitudeEnabled()) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        eventProperties.put("method", navDrawerEvent ? "sidebar" : "back");
                        MobileServices.sendAmplitudeEvent("exit", eventProperties);
                        maxDepths = new HashMap<>();
                    } catch (NullPointerException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        }
    }

    /**
     * Adds a list item to read later or removes it, then shows the outcome and updates the
     * counters. Multi-site feeds record the item's category as its source, and other feeds record
     * the feed title.
     */
    private void readLater(int idx, FeedItem fi, boolean selected, int depth) {

        NewsItem newsItem = new NewsItem();
        newsItem.link = fi.Link;
        newsItem.mlink = fi.mLink;
        // idx must be a valid feed index with loaded data; the public wrapper checks this first.
        if (state.feeds.get(idx).feedData.multisite) {
            newsItem.newsfeed = fi.Category.toString();
        } else {
            newsItem.newsfeed = state.feeds.get(idx).FeedTitle;
        }
        newsItem.title = fi.Title;
        newsItem.content = null;
        newsItem.date = fi.PubDate;
        newsItem.img = fi.getImg();

        InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
        PagerAdapter currentAdapter = viewPager.getAdapter();
        String from = myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem());

        ReadItemManager rim = ReadItemManager.getInstance();

        // Update read later status
        boolean failed = false;

        if (selected) {
            // The return value is treated as a failure flag, which picks the error text in the
            // snackbar.
            failed = rim.readLater(newsItem, Boolean.TRUE);
        } else {

            failed = rim.readLater(newsItem, Boolean.FALSE);
        }
        // Always refreshes the read-later counters, even when notification is off.
        notifyItemReadLater(selected, failed);

        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("article_title", newsItem.title);
                eventProperties.put("sponsored", false);
                eventProperties.put("browsed_from", from);
                eventProperties.put("source", newsItem.newsfeed);
                eventProperties.put("unmark", !selected);
                if (depth > -1) {
                    eventProperties.put("browse_depth", depth);
                }
                MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts every menu item straight back to its base offset and hides it, without animation.
     */
    private void resetFABMenu() {
        if (fab_menu == null)
            return;

        isFABOpen = false;
        fab_font_plus.setVisibility(View.INVISIBLE);
        fab_font_minus.setVisibility(View.INVISIBLE);
        fab_browser.setVisibility(View.INVISIBLE);
        fab_share.setVisibility(View.INVISIBLE);
        fab_star.setVisibility(View.INVISIBLE);
        fab_read_later.setVisibility(View.INVISIBLE);
        fab_load_image.setVisibility(View.INVISIBLE);

        fab_font_plus.setTranslationY(0);
        fab_font_minus.setTranslationY(0);
        fab_browser.setTranslationY(0);
        fab_share.setTranslationY(0);
        fab_star.setTranslationY(0);
        fab_read_later.setTranslationY(0);
        fab_load_image.setTranslationY(0);

    }

    /**
     * Switches what the pager shows. The old adapter is told it is being removed, the tabs are
     * rebound to the new adapter, and the pager moves to page 0.
     */
    public void loadPagerAdapter(PagerAdapter adapter) {

        // Notify old pager adapter
        PagerAdapter oldAdapter = viewPager.getAdapter();
        // Only adapters that implement InterfaceElement get the removal call.
        if (oldAdapter != null && oldAdapter instanceof InterfaceElement) {
            ((InterfaceElement) oldAdapter).removingFromView();
        }

        viewPager.setAdapter(adapter);

        tabs.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Called directly so the screen-shown event is logged even when the pager reports no page
        // change.
        onPageSelected(0);
    }

    /**
     * Uses the Globals setting to decide whether to show a snackbar.
     */
    public void notifyItemReadLater(boolean selected, boolean failed) {
        notifyItemReadLater(selected, failed,
                Globals.getInstance().shouldNotifyUserItemReadLater());
    }

    /**
     * Same as notifyItemReadLater, but uses the favorites setting.
     */
    public void notifyItemStarred(boolean selected, boolean failed) {
        notifyItemStarred(selected, failed,
                Globals.getInstance().shouldNotifyUserItemFavorite());
    }

    /**
     * Wraps the base context with ViewPump so its interceptors, such as the font one set up in
     * onActivityResult, apply to this activity's views.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Downloads feed idx again. Without a network it shows a dialog and stops. Otherwise it shows
     * the progress bar of the current page and submits a FeedRunnable whose result comes back
     * through threadHandler.
     */
    public void refreshFeed(int idx) {
        MobileServices.crashLog("RefresshFeed " + idx);

        if (Utils.isNetworkUnavailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.noConnection));
            builder.setNeutralButton(getString(R.string.okButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            return;
        } else {
            // Looks up the page view tagged with the current position. Without that view, no
            // download starts.
            View pageContainedPagerLayout = viewPager.findViewWithTag(viewPager.getCurrentItem());

            if (pageContainedPagerLayout != null) {
                ProgressBar pg = pageContainedPagerLayout.findViewById(R.id.progressBar);

                if (pg != null) {
                    pg.setVisibility(View.VISIBLE);
                }

                // Start a new thread - progress will be updated by the thread handler
                Globals.getInstance().getThreadExecutor().
                        submit(new FeedRunnable(state.feeds.get(idx).FeedURL, this, idx,
                                getString(R.string.FeedError), null, threadHandler));
            }
        }
    }

    /**
     * Re-renders the page tagged with idx; a page that is not built yet gives a null group, which
     * updateFeedView ignores.
     */
    public void setFeed(int idx) {

        // If the viewPager has the tag trigger here
        ViewGroup g = viewPager.findViewWithTag(idx);

        updateFeedView(g, idx);
    }


    /**
     * Shares a title and URL through a chooser and logs the share to stats and to both analytics
     * services. depth is reported only when above -1.
     */
    public void share(String title, String url, String browsedFrom, int depth, boolean fromMenu) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // Titles may contain HTML, such as currentTitle produced by Html.toHtml, so the markup is
        // turned into plain text.
        final String textTitle = Html.fromHtml(title).toString();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, textTitle);

        final String textURL = Html.fromHtml(url).toString();

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, textURL +
                "\n\n" + getString(R.string.shareMessage, getString(R.string.app_name),
                getString(R.string.config_app_market_link)));

        // Same chooser setup as the invite action: the broadcast also carries the feed and
        // browsed_from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            /* Sends tracking event on share action */
            Intent shareReceiverIntent = new Intent("it.lannorio.share.SHARE_ACTION");
            shareReceiverIntent.putExtra("eventName", "article:share:sent");
            shareReceiverIntent.putExtra("source", currentFeed);
            shareReceiverIntent.putExtra("browsed_from", browsedFrom);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(this, 0, shareReceiverIntent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, 0, shareReceiverIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            sharingIntent = Intent.createChooser(sharingIntent,
                    getString(R.string.ShareNews), pendingIntent.getIntentSender());
        } else {
            sharingIntent = Intent.createChooser(sharingIntent, getString(R.string.ShareNews));
        }

        startActivity(sharingIntent);

        // The stats call gets only the URL and no other article fields.
        Utils.sendStats(getApplicationContext(), "share", url, null, null, null, null, null, null);


        // Send to analytics the user action
        String midcap =
                (title != null) ? ((title.length() > 100) ? title.substring(0, 99) : title) : "";
        // Analytics fields are capped: above 100 characters only the first 99 are kept. A
        // 150-character title becomes 99 characters, while one of exactly 100 is kept whole.
        String containcap = (url != null) ? ((url.length() > 100) ? url.substring(0, 99) : url) : "";

        MobileServices mobs = MobileServices.getInstance(this);
        Bundle bp = new Bundle();
        bp.putString("item_id", containcap);
        bp.putString("item_name", midcap);
        bp.putString("content_type", "article");
        mobs.AnalyticsLogEvent(this, "share", bp);

        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("article_title", title);
                eventProperties.put("sponsored", false);
                eventProperties.put("browsed_from", browsedFrom);
                eventProperties.put("from_menu", fromMenu);
                eventProperties.put("source", currentFeed);
                eventProperties.put("url", url);
                if (depth > -1) {
                    eventProperties.put("browse_depth", depth);
                }
                MobileServices.sendAmplitudeEvent("article:share:clicked", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares item pos of feed idx, passing pos as the depth and false for fromMenu.
     */
    public void shareNewsItem(int idx, int pos) {

        if (isNewsItemInvalid(idx, pos)) {
            return;
        }

        FeedItem fi = state.feeds.get(idx).feedData.feed.get(pos);
        InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
        PagerAdapter currentAdapter = viewPager.getAdapter();
        String from = myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem());
        share(fi.Title.toString(), fi.Link, from, pos, false);
    }

    /**
     * Loads the consent form and shows it once loaded. The closed and error callbacks start
     * personalized or non-personalized ads.
     */
    public void showConsentForm() {

        URL privacyUrl = null;
        try {
            // A malformed privacy URL leaves privacyUrl null.
            privacyUrl = new URL(getString(R.string.privacyURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        MyLog.d("Consent", "Form loaded");

                        // The form is shown from the loaded callback, so it never appears before
                        // its content is ready.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        MyLog.d("Consent", "Form opened");

                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Anything other than PERSONALIZED, including an unknown status, starts
                        // non-personalized ads.
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            startPersonlizedAds();
                        } else {
                            startNonPersonlizedAds();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                        MyLog.d("Consent", "Form error " + errorDescription);
                        // A form error still starts ads, in non-personalized mode.
                        startNonPersonlizedAds();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }

    /**
     * Turns a feed item into a NewsItem and opens it. Items with content or a summary get a full
     * HTML page around the text, with title, source, theme and font styles and a read-on-site
     * link. Items without any text open their link instead. pos becomes the browse depth.
     */
    public void showNewsItem(int idx, int pos) {
        if (isNewsItemInvalid(idx, pos)) {
            return;
        }

        FeedItem fi = state.feeds.get(idx).feedData.feed.get(pos);

        Date dt = fi.PubDate;
        if (dt == null) {
            dt = new Date(); // Set the publication date to now
        }

        // Set the index with the timestamp
        Globals.getInstance().setUri(fi.Link, dt.getTime());

        // Content is preferred and the summary is the fallback. With neither, ni.content stays
        // null and showNewsItem loads the URL instead.
        String newsText = fi.getContent();

        if (newsText == null)
            newsText = fi.getSummary();

        // Without a link, the title and source are shown as plain text and there is no
        // read-on-site link.
        boolean showLink = fi.Link != null && !"".equalsIgnoreCase(fi.Link);

        // isAMP
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String targetLink = fi.Link;

        // The mobile link replaces the main link when it starts with http and the AMP preference
        // (on by default) is set.
        if (fi.mLink != null && !fi.mLink.isEmpty() && fi.mLink.startsWith("http") &&
                prefs.getBoolean("pref_prefer_amp", true)) {

            targetLink = fi.mLink;
        }

        // An empty string leaves the read-on-site area blank.
        String readonsite = "";
        if (showLink) {
            readonsite =
                    "<a href=\"" + targetLink + "\">" + getString(R.string.ReadOnSite) + "</a>";
        }

        if (newsText != null) {
            String font_link = "#006ea7";
            String backgroundColor;
            String textColor;

            // Page colors follow the app's dark mode, so the rendered page matches the theme.
            if (Globals.getInstance().darkModeEnabled) {
                backgroundColor = "#1F2023";
                textColor = "rgba(255,255,255,0.85)";
            } else {
                backgroundColor = "#e6e6e6";
                textColor = "#000000";
            }
            String customFont = "";

            if (!"D".
                    equals(prefs.getString("fontText", "L"))) {
                if ("L".
                        equals(prefs.getString("fontText", "L"))) {
                    customFont = "@font-face { font-family: 'Noto'; src: url('file:///android_asset/fonts/NotoSansUI-Regular.ttf');}";
                } else {
                    customFont =
                            "@font-face { font-family: 'Noto'; src: url('file:///android_asset/fonts/NotoSansUI-Bold.ttf');}";
                }
            }

            // Images and headings are capped at 98% width so they fit the screen, and the viewport
            // meta sizes the page to the device width.
            String text =
                    "<html><head>"
                            + "<meta name=\"viewport\" content=\"width=device-width\">"
                            + "<style type=\"text/css\">"
                            + "a {color: " + font_link + ";}"
                            + "body {color: " + textColor + "; background-color:" + backgroundColor + ";}"
                            + "img {display: block; margin: auto;max-width:98%;height:auto;}"
                            + "h2 {text-align: center;max-width:98%;height:auto;}"
                            + "h3 {text-align: center;max-width:98%;height:auto;}"
                            + customFont
                            + "body {text-align: justify;padding: 4px;font-family: 'Noto';}</style>"
                            + "</head><body>"
                            + "<h2>"
                            + (showLink ? "<a href=\"" + targetLink + "\">" : "")
                            + fi.Title
                            + (showLink ? "</a>" : "")
                            + "</h2>"
                            + "<h3>"
                            + getString(R.string.Source) + ": "
                            + (showLink ? "<a href=\"" + targetLink + "\">" : "")
                            + ((state.feeds.get(idx).feedData.multisite) ? fi.Category.toString() : state.feeds.get(idx).getFeedDesc())
                            + (showLink ? "</a>" : "")
                            + "</h3>"
                            + newsText
                            + "<br><center>" + readonsite + "</center>"
                            + "<br><br><br>"
                            + "</body></html>";

            newsText = text;
        }


        // The saved NewsItem carries the wrapped HTML as content, so showNewsItem renders it
        // instead of loading the link.
        NewsItem ni = new NewsItem();
        ni.link = fi.Link;
        ni.mlink = fi.mLink;
        if (state.feeds.get(idx).feedData.multisite) {
            ni.newsfeed = fi.Category.toString();
        } else {
            ni.newsfeed = state.feeds.get(idx).FeedTitle;
        }
        ni.title = fi.Title;
        ni.content = newsText;
        ni.date = fi.PubDate;
        ni.img = fi.getImg();

        // The feed title is passed as source, so it appears as browsed_from.
        showNewsItem(ni, idx, state.feeds.get(idx).FeedTitle, pos);
    }

    /**
     * Validates the position and then toggles read later, passing pos as the depth.
     */
    public void readLaterNewsItem(int idx, int pos, boolean selected) {
        if (isNewsItemInvalid(idx, pos)) {
            return;
        }
        FeedItem fi = state.feeds.get(idx).feedData.feed.get(pos);
        readLater(idx, fi, selected, pos);
    }

    /**
     * Start AdManager with non personalized ads
     */
    private void startNonPersonlizedAds() {
        // A previous ads manager is paused and unregistered before it is replaced, so lifecycle
        // calls reach only the new one.
        if (mAdsImpl != null) {
            // Clean up previous ads manager if it's present
            mAdsImpl.onPause();
            lifeCycleListeners.remove(mAdsImpl);
        }
        adStatus = AdsManager.ADS_NON_PERSONALIZED;
        ConsentInformation.getInstance(this).
                setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Globals globals = Globals.getInstance();
        // Blocks until both ad SDKs have reported their setup done, and only then builds the
        // manager.
        globals.waitApplovinInitDone();
        globals.waitMobileAdsInitDone();
        mAdsImpl = MobileServices.getAdsManager(this,
                mUIThreadHandler, AdsManager.ADS_NON_PERSONALIZED);
        // Records the refused personalization through MobileServices before ads start.
        MobileServices.gotConsent(this, false);
        MyLog.d("GDPR", "onConsentInfoUpdate start NON_PERSONALIZED");
        MobileServices.getInstance(this).AnalyticsLogEvent(this, "Start_Ads_Non_Pers", null);
        startAds();

    }

    /**
     * Start AdManager with personalized ads
     */
    private void startPersonlizedAds() {
        // Same cleanup as the non-personalized path before the manager is replaced.
        if (mAdsImpl != null) {
            // Clean up previous ads manager if it's present
            mAdsImpl.onPause();
            lifeCycleListeners.remove(mAdsImpl);
        }
        adStatus = AdsManager.ADS_PERSONALIZED;
        ConsentInformation.getInstance(this).
                setConsentStatus(ConsentStatus.PERSONALIZED);
        Globals globals = Globals.getInstance();
        globals.waitApplovinInitDone();
        globals.waitMobileAdsInitDone();
        mAdsImpl = MobileServices.getAdsManager(this, mUIThreadHandler, AdsManager.ADS_PERSONALIZED);
        MobileServices.gotConsent(this, true);
        MyLog.d("GDPR", "onConsentInfoUpdate start PERSONALIZED");

        MobileServices mobs = MobileServices.getInstance(this);
        // The consent location only decides which analytics event name is logged.
        boolean isNoEEA = com.michaelflisar.gdprdialog.GDPR.getInstance().getConsentState().getLocation()
                .equals(GDPRLocation.NOT_IN_EAA);
        if (isNoEEA) {
            mobs.AnalyticsLogEvent(this, "Start_Ads_Pers_NO_EAA", null);
        } else {
            mobs.AnalyticsLogEvent(this, "Start_Ads_Pers", null);
        }
        startAds();
    }

    /**
     * Opens a bare URL with no feed, source or depth.
     */
    public void showNewsItem(String link) {
        MyLog.d("ShowNewsItem url", link);
        NewsItem ni = new NewsItem();
        ni.link = link;
        showNewsItem(ni, -1, null, -1);
    }

    /**
     * Opens an item with no source and no depth, matching its feed by name.
     */
    public void showNewsItem(NewsItem ni) {
        showNewsItem(ni, null, -1);
    }

    /**
     * Finds the feed whose title equals ni.newsfeed so that feed's flags apply. A null or unknown
     * feed opens with index -1 and default settings.
     */
    public void showNewsItem(NewsItem ni, String source, int depth) {

        if (ni == null) {
            MyLog.d("showNewsItem", "Error: showNewsItem called with null item");
            return;
        } else {
            for (int i = 0; i < state.feeds.size(); i++) {
                if (state.feeds.get(i).getFeedTitle().equals(ni.newsfeed)) {
                    showNewsItem(ni, i, source, depth);
                    return;
                }
            }
        }
        showNewsItem(ni, -1, source, depth);
    }

    /**
     * Opens an article in the reader. It resets the reader state, records the read, and sets up
     * the WebView for the feed, theme and image setting. It then either renders ni.content under
     * an internal base URL or loads the web page, slides the reader up and switches the toolbar.
     * feedIdx -1 means no known feed and depth -1 means no list position.
     */
    public void showNewsItem(final NewsItem ni, final int feedIdx, final String source, final int depth) {
        status = STATE_ITEM_VISIBLE;

        HigherAPILevelFunctions.onResumeWebView(wv);
        timeStartReadingArticle = new Date().getTime();
        articlesOpenedInWebview = 0;

        // nfname takes priority over the feed name as the reader toolbar title.
        if (ni.nfname != null) {
            toolbar2.setTitle(ni.nfname);
        } else if (ni.newsfeed != null) {
            toolbar2.setTitle(ni.newsfeed);
        }
        selectedArticle = ni;
        navigatedAway = false;
        if (adStatus == AdsManager.ADS_PERSONALIZED) {
            mAdsImpl.trackUrl(ni.link, ni.date);
        }

        ReadItemManager rim = ReadItemManager.getInstance();

        // Stores the item as read before anything is loaded.
        rim.saveReadItem(ni);

        // The progress bar is shown here and centered below; the chrome client updates it while
        // the page loads.
        wvpb.setVisibility(View.VISIBLE);

        timesBack = 0;

        // Center the progress bar
        RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A rule value of 0 removes bottom alignment, so the bar is centered instead of pinned to
        // the bottom.
        loaderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        loaderParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        loaderParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        wvpb.setLayoutParams(loaderParams);

        waitWV();
        wv.reset();

        // Image loading follows imagesLoad each time an article opens, which undoes an earlier
        // loadImages.
        boolean doImgDownload = automaticImageLoading(imagesLoad, this);

        wv.getSettings().setLoadsImagesAutomatically(doImgDownload);

        myWebChromeClient.progressThreshold = 20;

        wv.setWebChromeClient(myWebChromeClient);

        // A recycled webview already has its client
        if (!getResources().getBoolean(R.bool.recycleWebViewBetweenArticles)) {
            CustomWebViewClient webViewClient = new CustomWebViewClient(this);
            wv.setWebViewClient(webViewClient);
        }

        wv.onResume();

        Utils.sendStats(this, "read", ni);

        // Only the first 99 characters of "Article Open: " plus the title are checked against the
        // ad blocklist, ignoring case. Any match hides the article banner.
        String midcap = "Article Open: " + (ni.title != null ? ni.title.toString() : "");
        if (midcap.length() > 100) {
            midcap = midcap.substring(0, 99);
        }

        // Visibility of the article banner is decided per article, and only when banners are
        // enabled with articles.
        if (mAdsImpl != null && mAdsImpl.isBannerWithArticlesEnabled()) {
            boolean doNotShowBannerAds = false;
            String[] adsblocked = getResources().getStringArray(R.array.ads_bl);
            if (adsblocked != null && adsblocked.length > 0) {
                for (String anAdsblocked : adsblocked) {
                    if (midcap.toLowerCase().contains(anAdsblocked.toLowerCase())) {
                        doNotShowBannerAds = true;
                    }
                }
            }

            if (doNotShowBannerAds) {
                articleAdContainerView.setVisibility(View.GONE);
            } else {
                articleAdContainerView.setVisibility(View.VISIBLE);
            }

        }

        // Feeds that ignore the content are loaded from the web
        boolean disableMedia = false;
        // The HW_ACCEL_DISABLED preference wins. Otherwise the feed flag or the build default
        // turns acceleration on, and with neither the WebView keeps its current setting.
        if (feedIdx > -1) {
            if (hwAccelDisabled) {
                wv.setHwAccel(false);
                MyLog.d("HWACCEL", "Disabled for preferences");
            } else if (state.feeds.get(feedIdx).hasFlag(FeedInfo.FLAG_HW_ACCEL) ||
                    getResources().getBoolean(R.bool.defaultHWAccel)) {
                wv.setHwAccel(true);

            }
            // Feeds flagged to ignore content always load the web page, even when content exists.
            disableMedia = state.feeds.get(feedIdx).isIgnoreContent();
        }

        // Force dark exists from API 29. The strategy is set only where the WebView reports
        // support for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Globals.getInstance().darkModeEnabled) {
                wv.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                    WebSettingsCompat.setForceDarkStrategy(wv.getSettings(),
                            2);
                }
            } else {
                wv.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }

        String targetURL = ni.link;

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Same AMP rule as in the item-based showNewsItem, applied here to the link that gets
        // loaded.
        if (ni.mlink != null && ni.mlink.startsWith("http") &&
                prefs.getBoolean("pref_prefer_amp", true)) {
            targetURL = ni.mlink;
        }

        // Content branch: the stored HTML is shown directly, without a network load of the
        // article.
        if ((ni.content != null) && !disableMedia) {
            if (Globals.getInstance().darkModeEnabled) {
                wv.setBackgroundColor(0x001f2023);
            } else {
                wv.setBackgroundColor(0xFFFFFFFF);
            }
            // A scale of 0 leaves the initial zoom to the WebView's default.
            wv.setInitialScale(0);

            // Kept so loadImages can render the same content again with images.
            currentContent = ni.content;
            String content = ni.content;
            try {
                URL url = new URL(targetURL);
                String filePath = url.getFile();
                int lastSlash = filePath.lastIndexOf('/');
                String baseFile = "";
                if (lastSlash > 0) {
                    baseFile = filePath.substring(0, lastSlash);
                }
                String protocol = url.getProtocol();
                String domain = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String baseUrl = targetURL;
            read_on_web = false;
            // The base URL LANNORIO marks the page as internal for onPageStarted, onReceivedTitle
            // and the back walk. The article URL becomes the history URL.
            wv.loadDataWithBaseURL("LANNORIO", content, "text/html", "utf-8", baseUrl);
        } else {
            // Web branch: there is no rendered content to reload, so loadImages falls back to
            // reloading the page.
            currentContent = null;

            // Feeds flagged for the fake agent use a mobile user agent
            if (feedIdx > -1 && state.feeds.get(feedIdx).hasFlag(FeedInfo.FLAG_FAKE_AGENT)) {
                wv.getSettings().setUserAgentString(
                        "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17"
                );
            }

            // Built once and reused for every URL load.
            if (requestHeaders == null) {
                requestHeaders = new HashMap<>();
                requestHeaders.put("X-Requested-With", null);
            }

            // Marks the article as read on the web for the article:read event.
            read_on_web = true;
            wv.loadUrl(targetURL, requestHeaders);

            if (Globals.getInstance().darkModeEnabled) {
                wv.setBackgroundColor(0x001f2023);
            } else {
                wv.setBackgroundColor(0xffffffff);
            }
        }

        // The reader slides up over the list.
        Animation slideup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);

        slideup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // The list is hidden only after the reader has fully slid over it.
                linearLayoutLV.setVisibility(View.INVISIBLE);
                relativeLayoutWV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        relativeLayoutWV.startAnimation(slideup);

        // Switches the action bar to the reader toolbar and rebuilds the menu for the article
        // state.
        setSupportActionBar(toolbar2);
        supportInvalidateOptionsMenu();
        status = STATE_ITEM_VISIBLE;
        currentUrl = ni.link;
        // Spanned titles are stored as HTML, and share turns them back into plain text.
        if (ni.title != null) {
            if (ni.title instanceof Spanned) {
                currentTitle = Html.toHtml((Spanned) ni.title);
            } else {
                currentTitle = ni.title.toString();
            }
        }
        if (ni.newsfeed != null) {
            currentFeed = ni.newsfeed;
        }
        // Also used as browse_depth by later star, read-later and share events from the floating
        // menu.
        currentDepth = depth;

        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();
            try {
                InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
                PagerAdapter currentAdapter = viewPager.getAdapter();
                eventProperties.put("article_title", ni.title);
                eventProperties.put("sponsored", false);
                eventProperties.put("source", ni.newsfeed);

                // An explicit source wins; otherwise browsed_from is the current screen and page
                // title.
                String from =
                        (source == null && currentAdapter != null) ? myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem()) : source;
                eventProperties.put("browsed_from", from);
                if (depth >= 0) {
                    eventProperties.put("browse_depth", depth);
                }
                MobileServices.sendAmplitudeEvent("article:viewed", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates the position and then stars or unstars the item, passing pos as the depth.
     */
    public void starNewsItem(int idx, int pos, boolean selected) {
        if (isNewsItemInvalid(idx, pos)) {
            return;
        }
        FeedItem fi = state.feeds.get(idx).feedData.feed.get(pos);
        star(idx, fi, selected, pos);
    }

    /**
     * Stars a list item or removes its star, shows the outcome and logs it with from_menu set to
     * false. Unlike read later, it does not update any counter.
     */
    private void star(int idx, FeedItem fi, boolean selected, int depth) {

        NewsItem newsItem = new NewsItem();
        newsItem.link = fi.Link;
        newsItem.mlink = fi.mLink;
        // Multi-site feeds record the item's category as its source, and other feeds record the
        // feed title.
        if (state.feeds.get(idx).feedData.multisite) {
            newsItem.newsfeed = fi.Category.toString();
        } else {
            newsItem.newsfeed = state.feeds.get(idx).FeedTitle;
        }
        newsItem.title = fi.Title;
        newsItem.content = null;
        newsItem.date = fi.PubDate;
        newsItem.img = fi.getImg();

        InterfaceElement myAdapter = (InterfaceElement) viewPager.getAdapter();
        PagerAdapter currentAdapter = viewPager.getAdapter();
        String from = (currentAdapter != null) ? myAdapter.getScreenName() + ":" + currentAdapter.getPageTitle(viewPager.getCurrentItem()) : null;

        ReadItemManager rim = ReadItemManager.getInstance();

        // The star result is treated as a failure flag for the snackbar text.
        boolean failed = false;
        if (selected) {
            failed = rim.star(newsItem, Boolean.TRUE);
        } else {
            failed = rim.star(newsItem, Boolean.FALSE);
        }
        notifyItemStarred(selected, failed);

        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("article_title", newsItem.title);
                eventProperties.put("sponsored", false);
                eventProperties.put("browsed_from", from);
                eventProperties.put("source", newsItem.newsfeed);
                eventProperties.put("from_menu", false);
                eventProperties.put("unmark", !selected);
                if (depth > -1) {
                    eventProperties.put("browse_depth", depth);
                }
                MobileServices.sendAmplitudeEvent("article:saved_to_favorites", eventProperties);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts ads once a configuration exists. It initializes the manager, clears waitingConsent,
     * passes the containers if the UI is ready, registers the manager for lifecycle calls and sets
     * up native ads. Without a configuration it waits for the config callback or for the 2000 ms
     * default, whichever comes first.
     */
    public void startAds() {
        Globals globals = Globals.getInstance();
        // Check if config is ready?
        if (globals.hasAdsConfig()) {
            // With no manager yet, only the native-ad setup below runs.
            if (mAdsImpl != null) {
                mAdsImpl.initialize();
                waitingConsent = false;
                // Start displaying ads
                if (adsUIReady) {
                    mAdsImpl.startAds(getResources().getConfiguration(), newsAdContainerView,
                            articleAdContainerView,
                            newsAdContainerViewPortrait, newsAdContainerViewLandscape,
                            articleAdContainerViewPortrait, articleAdContainerViewLandscape);
                }
                lifeCycleListeners.add(mAdsImpl);
            }
            // Cleared whether or not a manager exists, which ends any pending callback or
            // fallback.
            startAdsAfterConfig = false;

            // Native ads are set up only when the configuration lists some, and the setup is
            // posted to the UI thread.
            ArrayList<Integer> nativeAds = globals.adsConfigNativeAds;
            // Create UI components on the UI thread
            if (nativeAds.size() > 0) {
                mUIThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeAds.getInstance(LannorioRssReaderActivity.this).
                                initAds(LannorioRssReaderActivity.this, mAdsImpl);
                    }
                });
            }
        } else {
            // Both the callback and the delayed fallback check this flag before acting.
            startAdsAfterConfig = true;
            // Register callback for when ads are refreshed
            globals.setAdsConfigCallback(this);
            // Fall back to the default config if none arrives within 2000ms
            mUIThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Still waiting after 2000 ms: the default configuration is stored and
                    // startAds runs again, this time taking the configured path.
                    if (startAdsAfterConfig) {
                        globals.setAdsConfig(Globals.getInstance().getDefaultAdsConfig(LannorioRssReaderActivity.this));
                        startAds();
                    }
                }
            }, 2000);
        }
    }

    // Bind the feed adapter to the page or start loading the feed
    public void updateFeedView(ViewGroup g, final int idx) {

        // A null group does nothing.
        if (g != null) {
            RecyclerView list = g.findViewById(R.id.list);
            ProgressBar pg = g.findViewById(R.id.progressBar);

            TextView emptyText = g.findViewById(R.id.textLabel);

            boolean no_connection_error = Utils.isNetworkUnavailable(this);

            // Without a network, the page shows the error text and neither the list nor the
            // progress bar.
            if (no_connection_error) {
                emptyText.setText(R.string.network_error);
                emptyText.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                // With an adapter, it is bound and item clicks, shares, stars and read-later
                // toggles are routed to this feed index. Without one, a download starts;
                // ThreadHandler then creates the adapter and calls setFeed, which comes back here
                // to bind it.
                if (state.feeds.get(idx).singleFeedAdapter != null) {

                    list.setAdapter(state.feeds.get(idx).singleFeedAdapter);
                    FeedBaseAdapter bfa = (FeedBaseAdapter) list.getAdapter();
                    bfa.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            showNewsItem(idx, pos);
                        }

                        @Override
                        public void onItemClick(int pos) {
                            showNewsItem(idx, pos);
                        }

                        @Override
                        public void onItemShare(View view, int pos) {
                            shareNewsItem(idx, pos);
                        }

                        @Override
                        public void onItemShare(int pos) {
                            shareNewsItem(idx, pos);
                        }

                        @Override
                        public void onItemStarred(int pos, boolean starred) {
                            starNewsItem(idx, pos, starred);
                        }

                        @Override
                        public void onItemReadLater(int pos, boolean readLater) {
                            readLaterNewsItem(idx, pos, readLater);
                        }
                    });

                    pg.setVisibility(View.GONE);
                } else {
                    // Load the feed in the background
                    Globals.getInstance().
                            getThreadExecutor().
                            submit(new FeedRunnable(state.feeds.get(idx).FeedURL, this, idx,
                                    getString(R.string.FeedError), null, threadHandler));

                    // The list is cleared while the download runs, so stale items are not tapped
                    // with new positions.
                    list.setAdapter(null);
                    pg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Picks the drawer toggle icon. While the new label should show, the badge reads new.
     * Otherwise a count of 0 or below restores the plain icon, and a positive count shows the
     * number, so 3 gives a badge reading 3.
     */
    private void updateActionBarDrawerBadge(long updatedReadLaterNb) {

        // Show "New" label if button if not opened yet
        boolean shouldShowNewButton = Globals.getInstance().shouldShowNewButtonInActionBarDrawerToggle(this);
        // The new label takes priority over the read-later count.
        if (shouldShowNewButton) {
            if (actionBarDrawerToggle.getDrawerArrowDrawable() != badgeDrawerArrowDrawable) {
                // Update drawable set to badge drawable arrow
                actionBarDrawerToggle.setDrawerArrowDrawable(badgeDrawerArrowDrawable);
            }
            badgeDrawerArrowDrawable.setText("new");
        } else if (updatedReadLaterNb <= 0) {
            if (actionBarDrawerToggle.getDrawerArrowDrawable() != defaultDrawerArrowDrawable) {
                // Set back to default drawer arrow drawable
                actionBarDrawerToggle.setDrawerArrowDrawable(defaultDrawerArrowDrawable);
                actionBarDrawerToggle.syncState();
            }
        } else {
            if (actionBarDrawerToggle.getDrawerArrowDrawable() != badgeDrawerArrowDrawable) {
                // Update drawable set to badge drawable arrow
                actionBarDrawerToggle.setDrawerArrowDrawable(badgeDrawerArrowDrawable);
            }
            // The badge drawable is swapped in only when it is not already set, then its text is
            // updated.
            badgeDrawerArrowDrawable.setText(String.valueOf(updatedReadLaterNb));
        }
    }

    /**
     * Counts the stored read-later items and shows the number next to the read-later drawer entry
     * when above 0. It also updates the toggle badge.
     */
    public void updateReadLaterItemCounter() {
        View counterView = navigation.getMenu().findItem(R.id.nav_read_later).getActionView();
        // Hidden first, so a count of 0 leaves no number visible.
        counterView.setVisibility(View.GONE);

        // Update items badge counter in navdrawer
        long updatedReadLaterNb = ReadItemModel.getReadItemRealm().where(ReadItemModel.class).equalTo("readLater", Boolean.TRUE).count();
        if (updatedReadLaterNb > 0) {
            ((TextView) counterView.findViewById(R.id.item_counter)).setText(String.valueOf(updatedReadLaterNb));
            counterView.setVisibility(View.VISIBLE);
        }

        // Update items badge in actionBarDrawer
        updateActionBarDrawerBadge(updatedReadLaterNb);
    }

    /**
     * Shows a snackbar with the success or error text for adding to or removing from read later
     * when notify is true. The read-later counters are updated in every case.
     */
    public void notifyItemReadLater(boolean selected, boolean failed, boolean notify) {
        if (notify) {
            String msg;
            if (selected) {
                msg = !failed ? getString(R.string.snack_message_marked_read_later) : getString(R.string.snack_message_marked_read_later_error);
            } else {
                msg = !failed ? getString(R.string.snack_message_unmarked_read_later) : getString(R.string.snack_message_unmarked_read_later_error);
            }
            Snackbar mSnackBar = Snackbar
                    .make(getSnackBarAnchor(), msg, Snackbar.LENGTH_SHORT);

            mSnackBar.show();
        }

        // Runs even when no snackbar is shown, so the counters match the stored state.
        updateReadLaterItemCounter();
    }

    /**
     * Shows the snackbar for starring or unstarring when notify is true; no counters depend on
     * stars.
     */
    public void notifyItemStarred(boolean selected, boolean failed, boolean notify) {
        if (notify) {
            String msg;
            if (selected) {
                msg = !failed ? getString(R.string.snack_message_saved_favorite) : getString(R.string.snack_message_saved_favorite_error);
            } else {
                msg = !failed ? getString(R.string.snack_message_removed_favorite) : getString(R.string.snack_message_removed_favorite_error);
            }
            Snackbar mSnackBar = Snackbar
                    .make(getSnackBarAnchor(), msg, Snackbar.LENGTH_SHORT);

            mSnackBar.show();
        }
    }

    /**
     * Handler for feed results. It is bound to the thread that created it, which is the UI thread
     * in onCreate, so handleMessage can update pages and adapters.
     */
    public class ThreadHandler extends Handler {

        /**
         * Private, so only this activity creates it.
         */
        private ThreadHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            // process incoming messages here
            switch (msg.what) {
                case MESSAGE_FEED_DATA:
                    FeedData data = (FeedData) msg.obj;


                    // A result whose index lies beyond the current feed list is dropped; the
                    // refresh indicator below is still stopped.
                    if (data.idx < state.feeds.size()) {
                        state.feeds.get(data.idx).feedData = data;
                        state.feeds.get(data.idx).setLastUpdated(new Date());

                        // To keep track of the refresh time
                        ReadItemManager.getInstance().updateOldestTime(data.oldestDate);

                        // The feed adapter also places the native ads, so every ad model gets one
                        state.feeds.get(data.idx).singleFeedAdapter = new SingleFeedAdapter(LannorioRssReaderActivity.this, data.idx);
                        // Cleared so onStop has nothing left to cancel for this feed.
                        state.feeds.get(data.idx).feedTask = null;
                        // Render the feed page
                        setFeed(data.idx);
                    }

                    // Stop the swipe refresh indicator
                    if (data.rl != null && data.rl.isRefreshing()) {
                        // Stops the swipe-refresh spinner only when one was passed with the result
                        // and is still spinning.
                        data.rl.setRefreshing(false);
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
