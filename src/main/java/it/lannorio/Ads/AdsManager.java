/*
 * Decides which ad formats an activity shows and drives their loading, leaving network-specific
 * work to subclasses through abstract load, reload, ensure and show hooks. The ad model comes from
 * a resource default or, when allowed, a stored preference. It is cached in adModel and re-read
 * lazily while it is still zero. startAds must run once with the two ViewFlippers and their
 * portrait and landscape layouts before onConfigurationChanged, because both dereference the
 * flippers. startAds then calls setupAds, which combines the model with the remote banner count in
 * Globals to show or hide each container, while interstitial pacing keeps a per-day article
 * counter in default shared preferences.
 */
package it.lannorio.Ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import it.lannorio.globals.Globals;
import it.lannorio.interfaces.LifeCycleListener;
import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;

import java.util.Calendar;
import java.util.Date;

public abstract class AdsManager implements LifeCycleListener {

    public static final String TAG = "AdsManager";

    /**
     * Holds one of the ADS_* values below and is fixed at construction. It decides whether a
     * tracked URL is restored or stored, and which interstitial pacing pair is used.
     */
    public final int consentLevel;

    public static final int ADS_NO_CONSENT             = 0; // Don't show ads
    public static final int ADS_NON_PERSONALIZED       = 1; // Show ads which are non-personalized
    public static final int ADS_PERSONALIZED           = 2; // Show ads which are personalized
    public static final int ADS_PAID_APP               = 3; // Don't show ads. The user paid for the app.

    /**
     * tUrl keeps trackedUrl across launches, so the constructor can restore it when consent is
     * personalized.
     */
    public static final String PREFERENCE_KEY_TRK_URL = "tUrl";
    public static final String PREFERENCE_KEY_admodTRK_URL_DATE = "tDate";

    /**
     * Each flipper holds a portrait child at index FLIPPER_PORTRAIT and a landscape child at
     * FLIPPER_LANDSCAPE. Both stay null until startAds assigns them.
     */
    public ViewFlipper   newsAdContainerView;
    public ViewFlipper articleAdContainerView;

    public final Activity activity;
    public final Handler mUIThreadHandler;

    /**
     * Null means no URL has been received or restored yet; trackUrl relies on this to call
     * notifyPersonalizedAdsUrl only for the first one.
     */
    public String trackedUrl = null;

    /**
     * Marks the orientation that was not refreshed by the last reload, so it can be reloaded
     * later. reloadNewsAd sets the news flags.
     */
    public boolean newsAdPortraitNeedsReloading = false;
    public boolean newsAdLandscapeNeedsReloading = false;

    public boolean articleAdPortraitNeedsReloading= false;
    public boolean articleAdLandscapeNeedsReloading= false;

    /**
     * Only personalized consent restores the stored URL. The ad model is read eagerly, so the
     * is*Enabled checks normally find a positive value.
     */
    public AdsManager(Activity activity, Handler mUIThreadHandler, int consentLevel) {
        this.activity = activity;
        this.mUIThreadHandler = mUIThreadHandler;
        this.consentLevel = consentLevel;
        hasStarted = false;

        if (consentLevel == ADS_PERSONALIZED) {
            trackedUrl = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext())
                    .getString(PREFERENCE_KEY_TRK_URL, null);
        }

        readAdModel();
    }

    /**
     * The resource string is parsed with the same codes as the stored preference.
     */
    private int getDefaultAdModel() {
        return parseAdModel(activity.getString(R.string.defaultAdModel));
    }

    /**
     * Maps the short codes to AD_MODEL_* constants. Null or an unknown code such as "X" falls back
     * to AD_MODEL_BANNERS, so the result is always positive and readAdModel never leaves adModel
     * at 0.
     */
    private int parseAdModel(String adModel) {
        if("B".equals(adModel))
            return AD_MODEL_BANNERS;
        if("I".equals(adModel))
            return AD_MODEL_INTERSTITIALS;
        if("BI".equals(adModel))
            return AD_MODEL_BANNERS_PLUS_INTERSTITIALS;
        if("N".equals(adModel))
            return AD_MODEL_NATIVE_ADS;
        if("BX".equals(adModel))
            return AD_MODEL_BANNER_FIRST_PAGE_ONLY;

        return AD_MODEL_BANNERS;
    }

    abstract public void initialize();

    /**
     * Returns true and starts loading the daily interstitial only when four conditions hold: the
     * resource flag allows it, the regular interstitial models are off, the user preference is not
     * disabled, and more than 23 hours have passed since the stored timestamp. A missing timestamp
     * reads as 0, so the first check on a fresh install passes.
     */
    public boolean checkOneADayInterstitial() {
        if (!activity.getResources().getBoolean(R.bool.OneADayInterstitial))
            return false;

        if (isInterstitialEnabled())
            return false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        if(pref.getBoolean("allowOneadayInterstitial", true) == false) {
            MyLog.d(TAG,"allowOneAdayInterstitial disabled in preferences");
            return false;
        }

        long ts = pref.getLong("ads_one_a_day_interstitial_ts", 0);
        // 23 * 3600 * 1000 = 82,800,000 ms, which fits in an int, so the multiplication cannot
        // overflow before it is compared as a long.
        if (System.currentTimeMillis() - ts > 23 * 3600 * 1000) {
            loadOneADayInterstitialAd();
            return true;
        }
        return false;
    }

    /**
     * Recomputes the model on each call without touching the cached field. The stored choice is
     * honoured only when canChangeAdModel is true; otherwise the resource default always wins.
     */
    public int getAdModel() {
        int adModel;

        if (activity.getResources().getBoolean(R.bool.canChangeAdModel)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String storedAdModel = prefs.getString(PREFERENCE_KEY_ADMOB, null);
            if (storedAdModel == null) {
                adModel = getDefaultAdModel();
            }
            else {
                adModel = parseAdModel(storedAdModel);
            }
        }
        else {
            adModel = getDefaultAdModel();
        }

        return adModel;
    }

    /**
     * Banners show for the three banner-bearing models: pure banners, mixed, and first page only.
     */
    public boolean isBannerEnabled() {
        if(adModel <= 0 )
            readAdModel();

        return ((adModel == AD_MODEL_BANNERS) || (adModel == AD_MODEL_BANNERS_PLUS_INTERSTITIALS) || (adModel == AD_MODEL_BANNER_FIRST_PAGE_ONLY));
    }

    /**
     * Only the pure banner model qualifies, and then the enableAdsWithArticles resource flag must
     * also allow it.
     */
    public boolean isBannerWithArticlesEnabled() {
        if(adModel <= 0 )
            readAdModel();

        if(adModel != AD_MODEL_BANNERS)
            return false;

        return activity.getResources().getBoolean(R.bool.enableAdsWithArticles);
    }

    abstract public void loadInterstitial();

    /**
     * The native model counts as interstitial-enabled too. That sends it through the counting
     * schedule in shouldShowInterstitial and turns off the one-a-day path.
     */
    public boolean isInterstitialEnabled() {
        if(adModel <= 0 )
            readAdModel();

        return ((adModel == AD_MODEL_INTERSTITIALS) || (adModel == AD_MODEL_BANNERS_PLUS_INTERSTITIALS) || (adModel == AD_MODEL_NATIVE_ADS));
    }

    public boolean isNativeEnabled() {
        if(adModel <= 0 )
            readAdModel();

        if(adModel != AD_MODEL_NATIVE_ADS)
            return false;

        return activity.getResources().getBoolean(R.bool.enableNativeAds);
    }

    /**
     * Uses the same model-to-container mapping as setupAds, but calls the ensure hooks rather than
     * the load hooks for the orientation now shown. adModel is used as cached, without a lazy
     * re-read.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean showNewsAd = false;
        boolean showArticlesAd = false;
        if((adModel == AD_MODEL_BANNERS) || (adModel == AD_MODEL_NATIVE_ADS)) {
            showNewsAd = true;
            showArticlesAd = true;
        }
        else if( (adModel == AD_MODEL_BANNERS_PLUS_INTERSTITIALS) || (adModel == AD_MODEL_BANNER_FIRST_PAGE_ONLY) ) {
            showNewsAd = true;
        }

        // As in setupAds, a remote banner count of zero or less keeps both containers hidden.
        Globals g = Globals.getInstance();
        if(g.hasAdsConfig() && g.adsConfigBanners != -100 && g.adsConfigBanners <= 0) {
            showNewsAd = false;
            showArticlesAd = false;
        }

        if(showNewsAd) {
            newsAdContainerView.setVisibility(View.VISIBLE);
            // Any non-portrait value, including ORIENTATION_UNDEFINED, takes the landscape branch.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                newsAdContainerView.setDisplayedChild(FLIPPER_PORTRAIT);
                ensureNewsAdViewPortraitLoaded(newConfig);
            } else {
                newsAdContainerView.setDisplayedChild(FLIPPER_LANDSCAPE);
                ensureNewsAdViewLandscapeLoaded(newConfig);
            }
        }
        else {
            newsAdContainerView.setVisibility(View.GONE);
        }

        if(showArticlesAd) {
            articleAdContainerView.setVisibility(View.VISIBLE);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                articleAdContainerView.setDisplayedChild(FLIPPER_PORTRAIT);
                ensureArticleAdViewPortraitLoaded(newConfig);
            } else {
                articleAdContainerView.setDisplayedChild(FLIPPER_LANDSCAPE);
                ensureArticleAdViewLandscapeLoaded(newConfig);
            }
        }
        else {
            articleAdContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the cached model. This is needed after the stored preference changes, because
     * getAdModel alone leaves the field untouched.
     */
    public void readAdModel() {
        adModel = getAdModel();
    }

    abstract public void ensureNewsAdViewLandscapeLoaded(Configuration newConfig);

    abstract public void ensureNewsAdViewPortraitLoaded(Configuration newConfig);

    abstract public void ensureArticleAdViewLandscapeLoaded(Configuration newConfig);

    abstract public void ensureArticleAdViewPortraitLoaded(Configuration newConfig);

    abstract public boolean isNewsAdViewPortraitLoaded();

    abstract public boolean isNewsAdViewLandscapeLoaded();

    abstract public boolean isArticleAdViewPortraitLoaded();

    abstract public boolean isArticleAdViewLandscapeLoaded();

    /**
     * Reloads only the current orientation and flags the other as stale. For example, a portrait
     * reload sets newsAdLandscapeNeedsReloading, so a later switch to landscape can refresh that
     * view.
     */
    public void reloadNewsAd(Configuration newConfig ) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MyLog.d_always(TAG, "ReloadNewsAd Portrait");
            reloadNewsAdPortrait(newConfig);
            newsAdLandscapeNeedsReloading = true;
        } else {
            MyLog.d_always(TAG, "ReloadNewsAd Landscape");
            reloadNewsAdLandscape(newConfig);
            newsAdPortraitNeedsReloading = true;
        }
    }

    abstract public void notifyPersonalizedAdsUrl();

    abstract public void reloadNewsAdPortrait(Configuration newConfig);

    abstract public void reloadNewsAdLandscape(Configuration newConfig);

    abstract public void loadArticleAdView(Configuration newConfig, int orientation);

    abstract public void loadNewsAdView(Configuration newConfig, int orientation);

    public void setupAds(Configuration newConfig) {
        boolean showNewsAd = false;
        boolean showArticleAd = false;

        // When the resource disables native ads, native falls back to banners and "B" is stored,
        // so the stored preference matches the cached model.
        if(adModel == AD_MODEL_NATIVE_ADS && activity.getResources().getBoolean(R.bool.enableNativeAds) == false) {
            adModel = AD_MODEL_BANNERS;
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PREFERENCE_KEY_ADMOB, "B").apply();
        }

        // Chooses the containers to show. Banners and native fill both; the mixed model shows only
        // the news container and loads an interstitial; interstitials-only shows neither;
        // first-page-only shows just news.
        switch(adModel) {
            case AD_MODEL_BANNERS:
                MyLog.i_always(TAG, "AdModel: Banners");
                showNewsAd = true;
                showArticleAd = true;
                break;

            case AD_MODEL_NATIVE_ADS:
                MyLog.i_always(TAG, "AdModel: Banners");
                showNewsAd = true;
                showArticleAd = true;
                break;

            case AD_MODEL_INTERSTITIALS:
                MyLog.i_always(TAG, "AdModel: Interstitials");
                loadInterstitial();
                break;

            case AD_MODEL_BANNERS_PLUS_INTERSTITIALS:
                MyLog.i_always(TAG, "AdModel: Mix");
                loadInterstitial();
                showNewsAd = true;
                break;
            case AD_MODEL_BANNER_FIRST_PAGE_ONLY:
                MyLog.i_always(TAG, "AdModel: Banners first page");
                showNewsAd = true;
                break;
                default:
                MyLog.i_always(TAG, "AdModel: unknown " + adModel);
        }

        Globals g = Globals.getInstance();

        // A remote banner count of zero or below overrides the model and hides both containers.
        // For example, 0 hides them, 3 keeps the model's choice, and -100 is ignored.
        if(g.hasAdsConfig()) {
            // -100 marks an uninitialized banner config
            if(g.adsConfigBanners != -100) {
                if(g.adsConfigBanners <= 0) {
                    showNewsAd = false;
                    showArticleAd = false;
                }
            }
        }

        // The flipper child is switched to match the orientation before the load hook fills it.
        if(showNewsAd) {
            newsAdContainerView.setVisibility(View.VISIBLE);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                newsAdContainerView.setDisplayedChild(FLIPPER_PORTRAIT);
                loadNewsAdView(newConfig, Configuration.ORIENTATION_PORTRAIT);
            } else {
                newsAdContainerView.setDisplayedChild(FLIPPER_LANDSCAPE);
                loadNewsAdView(newConfig, Configuration.ORIENTATION_LANDSCAPE);
            }
        }
        else {
            newsAdContainerView.setVisibility(View.GONE);
        }

        if(showArticleAd) {
            articleAdContainerView.setVisibility(View.VISIBLE);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                articleAdContainerView.setDisplayedChild(FLIPPER_PORTRAIT);
                loadArticleAdView(newConfig, Configuration.ORIENTATION_PORTRAIT);
            } else {
                articleAdContainerView.setDisplayedChild(FLIPPER_LANDSCAPE);
                loadArticleAdView(newConfig, Configuration.ORIENTATION_LANDSCAPE);
            }
        }
        else {
            articleAdContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Every model constant is positive, so an adModel of 0 or below means it has not been read
     * yet.
     */
    final static public int AD_MODEL_BANNERS                   = 1;
    final static public int AD_MODEL_INTERSTITIALS             = 2;
    final static public int AD_MODEL_BANNERS_PLUS_INTERSTITIALS= 3;
    final static public int AD_MODEL_BANNER_FIRST_PAGE_ONLY    = 5;
    final static public int AD_MODEL_NATIVE_ADS                = 4;

    final static public String PREFERENCE_KEY_ADMOB             = "AdModel";

    /**
     * These are child indices inside each ViewFlipper: the portrait layout must be child 0 and the
     * landscape layout child 1.
     */
    final static public int FLIPPER_PORTRAIT  = 0;
    final static public int FLIPPER_LANDSCAPE = 1;

    /**
     * The cached model, starting at 0. It is filled by readAdModel and may be overwritten by the
     * native fallback in setupAds.
     */
    private int adModel;

    /**
     * Guards startAds, so the containers are bound and setupAds runs only once per instance.
     */
    private boolean hasStarted;

    public RelativeLayout articleAdContainerViewPortrait;
    public RelativeLayout articleAdContainerViewLandscape;

    public RelativeLayout newsAdContainerViewPortrait;
    public RelativeLayout newsAdContainerViewLandscape;

    /**
     * Paces interstitials with a per-day counter of calls. Banner-only models never show one, and
     * interstitials-only shows on every call. The other models reset the counter to 1 and return
     * false on the first call of a new day, then follow a fixed and a configurable schedule.
     */
    public boolean shouldShowInterstitial() {
        if(adModel <= 0 ) {
            readAdModel();
        }


        if( (adModel == AD_MODEL_BANNERS) || (adModel == AD_MODEL_BANNER_FIRST_PAGE_ONLY) )
            return false;

        // Starts loading before any early return below, so an interstitial may be ready by the
        // time the schedule allows one.
        ensureInterstitialLoading();

        if(adModel == AD_MODEL_INTERSTITIALS)
            return true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A missing value reads as -1, which is never a day of the year, so the very first call
        // takes the reset branch.
        int dayLastShown = prefs.getInt(prefDateLastInterstitialShown, -1);

        if(nowDay != dayLastShown) {
            prefs.edit().putInt(prefDateLastInterstitialShown, nowDay).putInt(prefNumArticleRead, 1).commit();
            return false;
        }

        int numArt = prefs.getInt(prefNumArticleRead, 0 );
        // A negative stored count restarts at 1; otherwise each call adds one.
        if(numArt < 0)
            numArt = 1;
        else {
            ++numArt;
        }

        MyLog.d(TAG, "interstitial numArt " + numArt);
        prefs.edit().putInt(prefNumArticleRead,numArt).commit();

        // Counts 2 and 5 always show, before the configurable schedule is consulted.
        if(numArt == 2 || numArt == 5)
            return true;
        int start = 5;
        int every = 4;
        // The defaults are start 5 and every 4. The remote pair replaces them only when both
        // starting values are positive, and the consent level picks which pair applies.
        if (pers_starting > 0 && non_pers_starting > 0) {
            if (consentLevel == ADS_PERSONALIZED) {
                start = pers_starting;
                every = pers_interval;
            } else  {
                start = non_pers_starting;
                every = non_pers_interval;
            }
        }

        // With the defaults, counts 9, 13 and 17 show, since for 9 the check is 9 > 5 and (9 - 5)
        // % 4 == 0; count 6 does not.
        if(numArt > start && (numArt - start) % every == 0) {
            return true;
        }

        MyLog.d(TAG, "interstitial return false");
        return false;
    }

    /**
     * Interstitial pacing values for each consent level, assigned from outside this class and read
     * by shouldShowInterstitial.
     */
    public int non_pers_interval;

    public String non_pers_rest_AdId;

    public int non_pers_starting;

    public int pers_interval;

    public String pers_rest_AdId;
    public int pers_starting;

    abstract public boolean isInterstitialReady();

    /**
     * The regular interstitial needs the pacing check, a ready ad and the enableInterstitial
     * resource; otherwise it falls back to the one-a-day interstitial. shouldShowInterstitial runs
     * first, so its counter advances even when no ad is ready.
     */
    public void showInterstitial() {
        if (shouldShowInterstitial() && isInterstitialReady() && activity.getResources().getBoolean(R.bool.enableInterstitial) ) {
            MyLog.i_always(TAG, "Showing Interstitial ");
            showInterstitialImpl();
        } else {
            if( checkOneADayInterstitial() ) {
                checkAndShowOneADayInterstitialAd();
            }
        }
    }

    public abstract void showInterstitialImpl();
    abstract public void loadOneADayInterstitialAd();

    abstract public void checkAndShowOneADayInterstitialAd();
    abstract public void ensureInterstitialLoading();

    // Save the number of articles read today and the last day in which
    // we have shown an interstitial.
    public static final String prefNumArticleRead = "prefNumArticleRead";
    public static final String prefDateLastInterstitialShown = "prefDateLastInterstitialShown";
    /**
     * The first call binds the flippers and layouts and runs setupAds. Later calls are ignored,
     * including their arguments.
     */
    public void startAds(Configuration newConfig,
                         ViewFlipper newsAdContainerView, ViewFlipper articleAdContainerView,
                         RelativeLayout newsAdContainerViewPortrait,
                         RelativeLayout newsAdContainerViewLandscape,
                         RelativeLayout articleAdContainerViewPortrait,
                         RelativeLayout articleAdContainerViewLandscape) {
        if (!hasStarted) {
            this.newsAdContainerView                = newsAdContainerView;
            this.newsAdContainerViewPortrait        = newsAdContainerViewPortrait;
            this.newsAdContainerViewLandscape       = newsAdContainerViewLandscape;
            this.articleAdContainerView             = articleAdContainerView;
            this.articleAdContainerViewPortrait     = articleAdContainerViewPortrait;
            this.articleAdContainerViewLandscape    = articleAdContainerViewLandscape;

            setupAds(newConfig);
            hasStarted = true;
        }
    }

    /**
     * Does nothing unless consent is personalized. notifyPersonalizedAdsUrl fires only when no URL
     * was known before, whether received or restored. Every later URL just replaces the stored
     * one, and the date argument is not used.
     */
    public void trackUrl(String admodTRK_URL, Date admodTRK_URL_Date) {
        if (consentLevel != ADS_PERSONALIZED) {
            return;
        }

        if (trackedUrl == null) {
            trackedUrl = admodTRK_URL;

            //its the first time when we get an url
            notifyPersonalizedAdsUrl();
        } else {
            trackedUrl = admodTRK_URL;
        }
        // Persisting here lets the constructor restore the URL on the next launch; apply writes
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit()
                .putString(PREFERENCE_KEY_TRK_URL, trackedUrl)
                .apply();
    }
}
