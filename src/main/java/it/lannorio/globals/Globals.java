/*
 * Holds process-wide app state in one eagerly created instance: server and stats URLs, the parsed
 * ads configuration, the dark-mode flag and a set of OkHttp clients keyed by connect timeout.
 * Background setup of the ad SDKs, Realm and PrettyTime runs on one shared cached thread pool.
 * Each init method records a Future and/or a done flag, and the matching wait or getter method
 * blocks on that Future, so an init call must come before its wait. getVariablesFromRemoteConf
 * replaces the URLs and the ads config from remote values and saves a valid ads config to default
 * SharedPreferences, where activateStoredAdsconfig can restore it. An inner Runnable downloads a
 * URL blacklist to a private file and loads its lines into a list.
 */
package it.lannorio.globals;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.realm.Realm;

import it.lannorio.AppLovin;
import it.lannorio.FBAppInit;
import it.lannorio.MobileServices;
import it.lannorio.interfaces.OnAdsConfigInterface;
import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Cache;
import com.squareup.picasso.OkHttp3Downloader;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Okio;
import com.squareup.picasso.Picasso;
import androidx.webkit.WebViewFeature;
import okio.BufferedSink;
import org.ocpsoft.prettytime.PrettyTime;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.ResponseBody;
import okhttp3.Protocol;
import okhttp3.ConnectionSpec;

/** Application-wide singleton holding configuration and shared services.
 */
public class Globals {

    public static final String REMOTE_CONFIG_ADMOB_NON_PERS_ID = "AdMobMediationNonPersID";
    public static final String REMOTE_CONFIG_ADMOB_PERS_ID = "AdMobMediationPersID";
    public static final String REMOTE_CONFIG_AD_RELOAD_AFTER = "ad_reload_after";
    /** Global Static Object */
    private static final Globals ourInstance = new Globals();
    /** A unique thread executor, should create tasks when needed
     */
    private final ExecutorService threadExecutor;
    /**
     * Values for remote_config_status; within this class only the initial value is ever assigned.
     */
    public final static int REMOTE_CONFIG_FETCH_NOT_STARTED = 0; //Initial value
    public final static int REMOTE_CONFIG_FETCH_STARTED = 1; //If we are waiting for remote config fetching to finish
    public final static int REMOTE_CONFIG_FETCH_FINISHED_SUCCESS = 2; // ... and success
    public final static int REMOTE_CONFIG_FETCH_FINISHED_ERROR = 3; // ... and error
    /**
     * Set by setAdsConfigCallback and invoked by notifyConfigReceived; while null, notifications
     * are dropped.
     */
    private OnAdsConfigInterface adsConfigCallback;
    /**
     * Last JSON string that setAdsConfig parsed completely; it stays null until the first success,
     * which is what hasAdsConfig reports.
     */
    public String adsConfig;
    /**
     * Loaded lazily from a string resource by getDefaultAdsConfig and kept for the rest of the
     * process.
     */
    private String DefaultAdsConfig;
    /**
     * A single disk cache shared by every client in httpclients, created together with the first
     * client.
     */
    private Cache cache;
    /**
     * Each Future is set by its init method, and the matching wait method blocks on it.
     */
    private Future futureAudienceNetwork;
    private Future futureApplovin;
    private Future futureMobileAds;
    private Future futureRealm;
    private Future futurePrettyTime;
    /**
     * Created lazily and keyed by connect timeout in milliseconds, so each distinct timeout gets
     * its own client.
     */
    private HashMap<Long, OkHttpClient> httpclients;
    /**
     * These stay null until initSERVERS_ARRAY or getVariablesFromRemoteConf assigns them.
     */
    private String BACKEND_URL = null;
    private String SERVERS_ARRAY[] = null;
    private String STATS_URL = null;
    private String PUSH_URL = null;
    private PrettyTime pt;
    /**
     * Each done flag turns true at the end of its background task, or at once when the SDK needs
     * no setup; the wait methods skip blocking while it is true.
     */
    private boolean initDoneMobileAds = false;
    private boolean initDoneApplovin = false;
    /**
     * Together with date, this holds the earliest-dated uri passed to setUri; a date of 0 means
     * none has been stored yet.
     */
    private String uri;
    private long date;
    private boolean initDoneAudienceNetwork = false;
    private boolean initDoneRealm = false;
    /**
     * Becomes true once the Picasso singleton has been installed with one of the OkHttp clients.
     */
    private boolean picassoHttpSet = false;
    /**
     * The last URL list accepted by loadBList, used to ignore repeat requests for the same list.
     */
    private String currentBLUrlList = null;
    /**
     * Replaced only when the downloaded file has at least one line, and null before that.
     */
    private ArrayList<String> urlBlacklist;

    /**
     * Written by loadDarkModeSetting and read by setThemeAccordingToDarkMode.
     */
    public boolean darkModeEnabled;

    //Status of the remote config fetch, one of the REMOTE_CONFIG_FETCH_* values
    public int remote_config_status = REMOTE_CONFIG_FETCH_NOT_STARTED;


    /**
     * These three values are filled from the "banners", "interstitials" and "native" keys by
     * setAdsConfig.
     */
    public int adsConfigBanners;
    public int adsConfigInterstitials;
    public ArrayList<Integer> adsConfigNativeAds;
    /**
     * Countdowns used by the shouldNotify methods: with a start value of 2, the first two calls
     * return true and every later call returns false for the life of the process.
     */
    public int userNotifiedReadLater=2;
    public int userNotifiedFavorite=2;
    /**
     * Cached copy of the "ShowNewButton" preference; null means it has not been read yet.
     */
    public Boolean showNewButton = null;

    /**
     * Private, so ourInstance is the only instance.
     */
    private Globals() {

        //Create at first to make sure we are ready.
        threadExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Only on API 16 to 19 (JELLY_BEAN to KITKAT) does this change the builder; on other levels it
     * is returned untouched. The same builder object is changed in place and returned.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(Context mContext, OkHttpClient.Builder client) {
        //Make sure the security provider is up to date before enabling TLS 1.2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The security provider is updated before the TLS 1.2 socket factory is created, so
            // that the factory is built on the updated provider.
            initializeSSLContext(mContext);
            X509TrustManager trustManager = null;
            try {
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                            TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the system default trust store; the
                    // first X509TrustManager found is the one chosen.
                    trustManagerFactory.init((KeyStore) null);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    // Find X509TrustManager
                    for (TrustManager tm : trustManagers) {
                        if (tm instanceof X509TrustManager) {
                            trustManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }


                // With a trust manager found, it is handed to OkHttp explicitly through the
                // two-argument overload.
                if (trustManager != null) {
                    // Create SSL Socket Factory which supports TLSv1.2
                    client.sslSocketFactory(new TLSSocketFactory(), trustManager);
                } else {
                    client.sslSocketFactory(new TLSSocketFactory());
                }

                //Restrict the modern connection spec to TLS 1.2
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The TLS 1.2-only spec is listed first. ConnectionSpec.COMPATIBLE_TLS and ConnectionSpec.CLEARTEXT follow as fallbacks, so
                // order matters here.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                // This replaces the spec list that getHttpclient set on the builder before calling
                // in.
                client.connectionSpecs(specs);
            } catch (Exception exc) {
                MyLog.e("OkHttpClientProvider", "Error while enabling TLS " +
                        "1.2", exc);
            }
        }
        return client;
    }

    public static Globals getInstance() {
        return ourInstance;
    }

    /**
     * The SSLContext returned here is thrown away, so this line only checks that TLSv1.2 is
     * available and logs if it is not.
     */
    public static void initializeSSLContext(Context mContext) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The application context is passed to ProviderInstaller, which updates the security
        // provider through Google Play services; a repairable error or missing services is only
        // logged.
        Context appContext = mContext.getApplicationContext();
        try {
            ProviderInstaller.installIfNeeded(appContext);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }


    }

    /**
     * Restores the JSON written by storeAdsConfig. It returns false, leaving the current values as
     * they are, when nothing is stored or the stored text no longer parses.
     */
    public boolean activateStoredAdsconfig(Context mContext) {
        Context appContext = mContext.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String ac_json = prefs.getString("AdsConfig",  null);
        if (ac_json!=null) {
            return setAdsConfig(ac_json);
        }
        return false;
    }

    /**
     * True when the resource forces dark mode on, or when WebView supports the FORCE_DARK feature.
     */
    public boolean darkModeUsable(Context mContext) {

        if (mContext.getResources().getBoolean(R.bool.darkModeAlwaysEnabled) || WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            return true;
        } else {
            return false;
        }
    }

    public String getBACKEND_URL() {
        return BACKEND_URL;
    }

    /**
     * The resource is read from the context of the first call only; later contexts are ignored.
     */
    public String getDefaultAdsConfig(Context mContext) {
        if (DefaultAdsConfig==null)
            DefaultAdsConfig = mContext.getString(R.string.DefaultAdsConfig);
        return DefaultAdsConfig;
    }

    /** Return the HttpClient with the default timeout, creating it when needed
     * @param mContext
     *
     * @return OkHttpClient
     */
    public OkHttpClient getHttpclient(Context mContext) {
        // Uses a 5000 ms connect timeout, so every caller of this overload shares one client.
        return getHttpclient(mContext, 5000);
    }

    /** Return the HttpClient for the given timeout, creating and caching it when needed
     * @param mContext
     * @param timeoutMillis connect timeout in milliseconds
     *
     * @return OkHttpClient
     */
    public OkHttpClient getHttpclient(Context mContext, long timeoutMillis) {
        // For example, calls with 5000 and then 10000 build two clients that share the same cache
        // and Picasso setup, and a second call with 5000 returns the first client.
        OkHttpClient client;
        if (httpclients == null)
            httpclients = new HashMap<>();
        client = httpclients.get(timeoutMillis);
        if (client==null) {
            // The cache directory sits under the app cache dir and is created if it is missing.
            File cacheDir = new File(mContext.getCacheDir(), "lannorio-cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            if (cache == null)
                cache = new Cache(cacheDir, 50 * 1024 * 1024);
            // HTTP/2 is preferred and HTTP/1.1 is the fallback; OkHttp requires HTTP_1_1 to be
            // present in this list.
            List<Protocol> protocols = new ArrayList<>();
            protocols.add(Protocol.HTTP_2);
            protocols.add(Protocol.HTTP_1_1);
            // On API 16 to 19, enableTls12OnPreLollipop replaces these connection specs with its
            // own TLS 1.2-first list.
            OkHttpClient.Builder clientBuilder = enableTls12OnPreLollipop(mContext, new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                    .protocols(protocols)
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .cache(cache));

            //Build as a late as possible in order to have all the customizations
            client = clientBuilder.build();
            // Picasso is configured only with the first client that is built without an exception. If
            // it throws, the flag stays false and the next newly built client tries again. Later
            // clients for other timeouts never replace it.
            if (!picassoHttpSet) {
                try {
                    Picasso.setSingletonInstance(new Picasso.Builder(mContext)
                            .downloader(new OkHttp3Downloader(client))
                            .build());
                    picassoHttpSet = true;
                } catch (Exception e) {
                    MyLog.d_always("PicassoInit", e.getMessage());
                }
            }

            // Cached under its timeout only after a successful build, so later calls with the same
            // timeout reuse it.
            httpclients.put(timeoutMillis, client);
        }
        return client;
    }

    /**
     * Blocks until the task from initPrettyTime has finished, which makes initPrettyTime a
     * precondition. An interrupt restarts the wait, and a task failure is logged, in which case pt
     * may still be null.
     */
    public PrettyTime getPrettyTime() {
        if (pt==null) {
            boolean retry;
            do {
                retry = false;
                try {
                    //Do nothing with the result
                    futurePrettyTime.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Retry to filter the queue
                    retry = true;
                }
            } while (retry);
        }
        return pt;
    }

    public String getPushUrl() {
        return PUSH_URL;
    }

    /**
     * Returns the shared array itself, so changes made by callers alter the list of servers.
     */
    public String[] getSERVERS_ARRAY() {
        return SERVERS_ARRAY;
    }

    public String getSTATS_URL() {
        return STATS_URL;
    }

    /**
     * Returns the same value as getSTATS_URL.
     */
    public String getStatsUrl() {
        return this.STATS_URL;
    }

    /**
     * A cached pool: it starts new threads as tasks arrive and reuses idle ones.
     */
    public ExecutorService getThreadExecutor() {
        return threadExecutor;
    }

    /**
     * Returns the uri with the earliest date seen by setUri, or null if setUri was never called.
     */
    public String getUri() {
        return uri;
    }

    public ArrayList<String> getUrlBlacklist() { return urlBlacklist; }

    /**
     * Reads in order the server list, the stats and push URLs, the ads config and the Amplitude
     * switch, and applies each one on its own.
     */
    public void getVariablesFromRemoteConf(Context mContext) {
        String servers = MobileServices.RemoteConfig_GetString(mContext, "SERVERS_ARRAY");

        // An empty string counts as no remote value, and the previous server list is kept.
        if (!"".equals(servers)) {
            MyLog.d("RemoteConfigSRVRS_ARRAY", "Get String: " + servers);
            try {
                JSONArray servers_ja = new JSONArray(servers);
                // An empty JSON array also keeps the previous list; for example, ["a","b"] becomes
                // the array {"a","b"}.
                if (servers_ja.length() > 0) {
                    String servers_array[] = new String[servers_ja.length()];
                    for (int i = 0; i < servers_ja.length(); i++) {
                        servers_array[i] = servers_ja.getString(i);
                    }
                    this.setSERVERS_ARRAY(servers_array);
                    // String.join needs API 26, so on lower levels this message is not logged.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                        MyLog.d("RemoteConfigSRVRS_ARRAY", "Got new servers array: " + String.join(" ", servers_array));
                }
            } catch (JSONException e) {
                MyLog.d("RemoteConfigSRVRS_ARRAY", "JSON Error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            MyLog.d("RemoteConfigSRVRS_ARRAY", "Got Default value");
        }

        String stats_url = MobileServices.RemoteConfig_GetString(mContext, "STATS_URL");
        // An empty value sets the URL to null rather than to the empty string.
        if (!"".equals(stats_url) && !"".equals(stats_url)) {
            this.setSTATS_URL(stats_url);
        } else {
            this.setSTATS_URL(null);
        }

        String push_url = MobileServices.RemoteConfig_GetString(mContext, "PUSH_URL");
        if (!"".equals(push_url) && !"".equals(push_url)) {
            this.setPUSH_URL(push_url);
        } else {
            this.setPUSH_URL(null);
        }

        // Only a remote config that parses is saved to preferences. Otherwise the bundled default
        // resource is applied, not the value saved earlier.
        String adsconfig = MobileServices.RemoteConfig_GetString(mContext, "AdsConfig");
        if (adsconfig!=null && !adsconfig.isEmpty() && setAdsConfig(adsconfig)) {
            storeAdsConfig(mContext, adsconfig);
        } else {
            setAdsConfig(getDefaultAdsConfig(mContext));
        }

        String amplitude = MobileServices.RemoteConfig_GetString(mContext, "Amplitude");
        // Enabled for "true" or "enabled" in any case, or for any value beginning with an
        // uppercase "P". For example, "Partial" enables it, while "false" or "" disables it.
        if (amplitude!=null && !amplitude.isEmpty()
                && (amplitude.equalsIgnoreCase("True")
                        || amplitude.equalsIgnoreCase("Enabled")
                        || amplitude.startsWith("P")
                    )
            ){
            MobileServices.setAmplitudeEnabled(true);
        } else {
            MobileServices.setAmplitudeEnabled(false);
        }
    }

    /**
     * True once any call to setAdsConfig has succeeded.
     */
    public boolean hasAdsConfig() {
        return (adsConfig != null);
    }

    /**
     * The flag is reset before submitting so waiters block on the new Future. When AppLovin is not
     * needed the flag is set at once, so waitApplovinInitDone never reads futureApplovin.
     */
    public void initApplovin(Context mContext){
        if(AppLovin.hasApplovin()){
            //Final to make it accessible from the Runnable
            final Context finalContext = mContext;
            this.initDoneApplovin = false;
            futureApplovin = this.threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("initApplovin");

                    AppLovin.initAppLovin(finalContext);
                    Globals.this.initDoneApplovin = true;
                }
            });
        } else{
            Globals.this.initDoneApplovin = true;
        }
    }

    /**
     * With async false the setup runs on the calling thread and futureAudienceNetwork is left
     * unchanged; the flag is already true by the time a wait call could run.
     */
    public void initAudienceNetwork(Context mContext, boolean async){
        if(FBAppInit.shouldInitialize(mContext)){
            //Final to make it accessible from the Runnable
            final Context finalContext = mContext;
            this.initDoneAudienceNetwork = false;
            if (async) {
                futureAudienceNetwork = this.threadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("initAudienceNetwork");

                        FBAppInit.initAudienceNetwork(finalContext);
                        Globals.this.initDoneAudienceNetwork = true;
                    }
                });
            }
            else{
                FBAppInit.initAudienceNetwork(finalContext);
                Globals.this.initDoneAudienceNetwork = true;
            }
        } else{
            Globals.this.initDoneAudienceNetwork = true;
        }
    }

    /**
     * Submits only on the first call, because futureMobileAds is non-null after that. The SDK is
     * then set to zero volume and muted.
     */
    public void initMobileAds(Context mContext){
        MyLog.d("MobileAds", "initMobileAds");
        //Final to make it accessible from the Runnable
        final Context finalContext = mContext;
        if (futureMobileAds==null) {
            futureMobileAds = this.threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("initMobileAds");

                    MobileAds.initialize(finalContext);
                    MobileAds.setAppVolume(0.0f);
                    MobileAds.setAppMuted(true);
                    MyLog.d_always("MobileAds", "Initialized muted");
                    Globals.this.initDoneMobileAds = true;
                }
            });
        }
    }

    /**
     * Builds PrettyTime off the calling thread. Each call submits a new task and replaces
     * futurePrettyTime.
     */
    public void initPrettyTime(){
        futurePrettyTime = this.threadExecutor.submit(new Runnable() {

            @Override
            public void run() {
                Thread.currentThread().setName("initPrettyTime");
                pt = new PrettyTime();

            }
        });
    }

    /**
     * Runs Realm.init on the pool and sets initDoneRealm afterwards; waitRealmInitDone blocks on
     * this Future.
     */
    public void initRealm(Context mContext) {
        //Final to make it accessible from the Runnable
        final Context finalContext = mContext;
        futureRealm = this.threadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Realm.init(finalContext);
                Globals.this.initDoneRealm = true;
            }
        });
    }

    /**
     * Loads the bundled backend URL and fallback servers. When the array resource fails, is empty,
     * or has an empty first entry, the list becomes just {BACKEND_URL}; for example, {"", "x"}
     * becomes {burl}.
     */
    public void initSERVERS_ARRAY(Context mContext) {
        //Save final constant into global var
        BACKEND_URL = mContext.getString(R.string.burl);
        try {
            SERVERS_ARRAY = mContext.getResources().getStringArray(R.array.fallbackServers);
        } catch (Exception e) {
            SERVERS_ARRAY = null;
        }
        if (SERVERS_ARRAY == null || SERVERS_ARRAY.length < 1 || SERVERS_ARRAY[0].isEmpty())
            SERVERS_ARRAY = new String[] {BACKEND_URL};
    }

    public void loadBList(Context mContext, String urlList) {
        // Null, empty or repeated lists are ignored. currentBLUrlList is updated before the
        // download runs, so a failed download is not requested again with the same URL in this
        // process.
        if (urlList!=null && !urlList.isEmpty() && (currentBLUrlList==null || !currentBLUrlList.equals(urlList))) {
            currentBLUrlList = urlList;
            getThreadExecutor().submit(new BLDownloadRunnable(mContext, urlList));
        }

    }

    /**
     * The theme preference holds "L", "D" or "A". "A" is first turned into "D" or "L" according to
     * the system night mode, and any other value leaves darkModeEnabled as it was.
     */
    public void loadDarkModeSetting(Context mContext) {
        //If dark is not usable, return
        if (!darkModeUsable(mContext)) {
            darkModeEnabled = false;
            return;
        } else  {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String appColorTheme = prefs.getString("appColorTheme", mContext.getString(R.string.pref_app_color_theme_default_value));
            //Automatic: follow the system night mode
            if ("A".equals(appColorTheme)) {
                appColorTheme = ((mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) ? "D" : "L";
            }
            if ("L".equals(appColorTheme)) {
                darkModeEnabled = false;
            } else if ("D".equals(appColorTheme)) {
                darkModeEnabled = true;
            }
        }
    }

    /**
     * Forwards configVersion to the registered callback, if there is one.
     */
    public void notifyConfigReceived(long configVersion) {
        if (adsConfigCallback!=null)
            adsConfigCallback.onAdConfigCallback(configVersion);
    }

    /**
     * Expects integer keys "banners" and "interstitials" and an integer array "native". For
     * example, {"banners":1,"interstitials":2,"native":[3,5]} gives 1, 2 and [3,5]. adsConfig is
     * assigned only after every key has parsed, and a JSONException makes the method return false.
     */
    public boolean setAdsConfig(String ac_json) {
        MyLog.d_always("AdsConfig", "setAdsConfig: " + ac_json);
        if (ac_json==null)
            return false;

        try {
            JSONObject ac = new JSONObject(ac_json);
            this.adsConfigBanners = ac.getInt("banners");
            this.adsConfigInterstitials = ac.getInt("interstitials");
            JSONArray ads_native = ac.getJSONArray("native");
            adsConfigNativeAds = new ArrayList<>();
            for (int i=0; i < ads_native.length(); i++) {
                adsConfigNativeAds.add(ads_native.getInt(i));
            }
            adsConfig = ac_json;

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAdsConfigCallback(OnAdsConfigInterface callback) {
        adsConfigCallback = callback;
    }

    /**
     * The preference is written asynchronously with apply, while the cached value changes right
     * away.
     */
    public void setNewButtonShowing(Context myAppContext, boolean isShowing) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myAppContext.getApplicationContext());
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ShowNewButton", isShowing);
        ed.apply();
        showNewButton = isShowing;
    }

    public void setPUSH_URL(String push_url) {
        this.PUSH_URL = push_url;
    }

    public void setSERVERS_ARRAY(String[] servers_array) {
        this.SERVERS_ARRAY = servers_array;
    }

    public void setSTATS_URL(String stats_url) {
        this.STATS_URL = stats_url;
    }

    /** Apply the light or dark theme and report the choice to analytics.
     * @param context
     */
    public void setThemeAccordingToDarkMode(Context context, MobileServices remoteConfig) {

        // The theme is applied first. Analytics and crash-log notes are recorded only when a
        // MobileServices instance is passed.
        if(darkModeEnabled) {
            context.setTheme(R.style.myapp_darkTheme);
            if (remoteConfig!=null) {
                remoteConfig.AnalyticsSetUserProperty(context, "colorTheme", "Dark");
                MobileServices.crashLog("Dark Mode on");
            }

        } else {
            context.setTheme(R.style.myapp_lightTheme);
            if (remoteConfig!=null) {
                remoteConfig.AnalyticsSetUserProperty(context, "colorTheme", "Light");
                MobileServices.crashLog("Dark Mode off");
            }
        }
    }

    /**
     * Keeps the earliest date. A stored date of 0 or less counts as unset, so the first call
     * always stores. For example, calls with d = 200, then 100, then 150 leave the pair with date
     * 100.
     */
    public void setUri(String u, long d) {
        if (this.date <= 0 || d < this.date ) { //find the earlier value
            this.date = d;
            this.uri = u;
        }
    }

    /**
     * Returns true while the countdown is positive and lowers it on each true result.
     */
    public boolean shouldNotifyUserItemFavorite() {
        if (userNotifiedFavorite>0) {
            userNotifiedFavorite--;
            return true;
        }
        return false;
    }

    public boolean shouldNotifyUserItemReadLater() {
        if (userNotifiedReadLater>0) {
            userNotifiedReadLater--;
            return true;
        }
        return false;
    }

    /**
     * Reads the preference once, defaulting to true, and serves the cached value after that.
     */
    public boolean shouldShowNewButtonInActionBarDrawerToggle(Context myAppContext) {
        if (showNewButton==null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myAppContext.getApplicationContext());
            showNewButton = prefs.getBoolean("ShowNewButton", true);
        }
        return Boolean.TRUE.equals(showNewButton);
    }

    /**
     * Written asynchronously with apply; activateStoredAdsconfig reads it back.
     */
    public void storeAdsConfig(Context mContext, String adsconf) {
        Context appContext = mContext.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("AdsConfig", adsconf);
        e.apply();
    }

    /**
     * Returns at once if the flag is set. Otherwise it waits on the Future, restarting the wait
     * after each interrupt, and returns after logging if the task threw.
     */
    public void waitApplovinInitDone() {
        if(!initDoneApplovin) { //Skip wait if initialization was already done
            boolean retry;
            do {
                retry = false;
                try {
                    futureApplovin.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Retry to filter the queue
                    retry = true;
                }
            } while (retry);
        }
    }

    /**
     * Same waiting pattern as waitApplovinInitDone. After a synchronous init the flag is already
     * true, so no Future is needed.
     */
    public void waitAudienceNetworkInitDone() {
        if(!initDoneAudienceNetwork) { //Skip wait if initialization was already done
            boolean retry;
            do {
                retry = false;
                try {
                    futureAudienceNetwork.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Retry to filter the queue
                    retry = true;
                }
            } while (retry);
        }
    }

    /**
     * Same waiting pattern, with log lines before and after the block.
     */
    public void waitMobileAdsInitDone() {
        MyLog.d("MobileAds", "waitMobileAdsInitDone");
        if(!initDoneMobileAds) { //Skip wait if initialization was already done
            boolean retry;
            do {
                retry = false;
                try {
                    MyLog.d("MobileAds", "suspending");
                    //Do nothing with the result
                    futureMobileAds.get();
                    MyLog.d("MobileAds", "awaken");
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Retry to filter the queue
                    retry = true;
                }
            } while (retry);
        }
    }

    /**
     * Same waiting pattern, for the Future submitted by initRealm.
     */
    public void waitRealmInitDone() {
        if(!initDoneRealm) { //Skip wait if initialization was already done
            boolean retry;
            do {
                retry = false;
                try {
                    futureRealm.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Retry to filter the queue
                    retry = true;
                }
            } while (retry);
        }
    }

    /**
     * A non-static inner class, so the list it loads is written into the enclosing instance's
     * urlBlacklist.
     */
    public class BLDownloadRunnable implements Runnable {

        public Context mContext;
        public String urlList;

        public BLDownloadRunnable(Context context, String urlList) {
            this.urlList = urlList;
            this.mContext = context;
        }

        @Override
        public void run() {

            File blistFile;
            BufferedReader reader;

            // The list is kept in a file named "blist" in the app's private files dir.
            blistFile = new File(mContext.getFilesDir(), "blist");
            //Download when the file is missing or the list URL has changed
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            try {
                // Downloads when the file is missing or when the URL differs from the one recorded
                // after the last successful download.
                if (!blistFile.exists() || !prefs.getString("LastBlackListUrl", "").equals(urlList)) {
                    MyLog.i_always("LANNORIO", "BLIST Fetching blacklist: " + this.urlList);
                    Request request = new Request.Builder()
                            .url(urlList)
                            .build();
                    // Runs synchronously on the pool thread, using the shared default-timeout
                    // client, with the call passed through Firebase Performance's OkHttp wrapper.
                    Response response = FirebasePerfOkHttpClient.execute(
                            Globals.getInstance().getHttpclient(mContext.getApplicationContext()).newCall(request));

                    ResponseBody body = response.body();
                    // An error status keeps the file and URL as they were, so it is fetched again.
                    if (response.isSuccessful() && body!=null) {
                        // Overwrites the file with the whole body. The URL is recorded with commit
                        // only after the write, so the stored key always names a file that was
                        // fully written.
                        BufferedSink sink = Okio.buffer(Okio.sink(blistFile));
                        sink.writeAll(body.source());
                        sink.close();
                        prefs.edit().putString("LastBlackListUrl", urlList).commit();
                        body.close();
                    }
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            MyLog.i_always("LANNORIO", "BLIST Loading blacklist " + prefs.getString("LastBlackListUrl","Not downloaded yet"));
            try {
                // Each line becomes one entry. A missing file is logged, and an empty file leaves
                // the previous list in place.
                reader = new BufferedReader(new FileReader(blistFile));
                String line;
                ArrayList<String> s = new ArrayList<>();
                while ((line = reader.readLine()) != null) {
                    s.add(line);
                }
                if (s.size() > 0) {
                    Globals.this.urlBlacklist = s;
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
