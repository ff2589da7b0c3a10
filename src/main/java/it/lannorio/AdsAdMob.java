/*
 * Manages Google Mobile Ads banners and interstitials for one activity: two news banners (one per
 * orientation), a regular interstitial and a separate one-a-day interstitial. Each ad kind follows
 * the same cycle. A load method builds a request through getAdRequestBuilder, then the SDK
 * callback either stores the result or schedules a delayed retry, and a reloading flag stops a
 * second retry being queued while one is pending. The ensure, reload and notify methods are the
 * entry points that decide whether to reuse an existing ad object or build a new one. onPause and
 * onResume toggle a paused flag that several of the delayed retries check before reloading, while
 * consent level, tracked URL, container views and the UI handler come from the superclass.
 */
package it.lannorio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import it.lannorio.Ads.AdsManager;
import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsAdMob extends AdsManager {
    public static final String TAG = "AdsAdMob";
    /**
     * Load states kept for the news banners and the interstitial. A failed load sets ERROR, each
     * new request starts at NONE, and ensureNewsAdView*Loaded requests again for any idle banner
     * that is not in LOADED.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_ERROR = 2;
    private AdView newsAdViewPortrait;
    private int newsAdViewPortraitState;
    private AdListener newsAdViewPortraitListener;
    /**
     * Screen widths in dp for each orientation. They are fixed at construction and passed to the
     * anchored adaptive banner size calls.
     */
    private int portraitWidth;
    private int landscapeWidth;
    /**
     * Set while the retry of a failed portrait banner is pending. Further failure callbacks in
     * that window only log instead of queuing another retry.
     */
    private boolean newsAdViewPortraitReloading = false;

    private AdView newsAdViewLandscape;
    private int newsAdViewLandscapeState;
    private AdListener newsAdViewLandscapeListener;
    private boolean newsAdViewLandscapeReloading = false;

    private InterstitialAd interstitial;
    private int interstitialState;
    private InterstitialAdLoadCallback interstitialCallback;
    private boolean interstitialReloading = false;
    private final Activity mActivity;

    private InterstitialAd oneADayInterstitialAd;
    private boolean oneADayInterstitialReloading = false;
    /**
     * True between onPause and onResume. The delayed retries of the interstitial and of a failed
     * SMART_BANNER banner check it and skip their reload while paused.
     */
    private boolean paused;

    public AdsAdMob(Activity activity, Handler handler, int consentLevel) {
        super(activity, handler, consentLevel);
        this.mActivity = activity;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The dimension that is the width in the current orientation becomes that orientation's
        // width, and the other dimension serves the other orientation. Example: a 1080x2340 px
        // portrait screen at density 2.625 gives portraitWidth 411 and landscapeWidth 891 (2340 /
        // 2.625 = 891.4, truncated by the int cast).
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            landscapeWidth = (int) (outMetrics.heightPixels / outMetrics.density);
        } else {
            landscapeWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            portraitWidth = (int) (outMetrics.heightPixels / outMetrics.density);
        }
    }

    /**
     * Requests a new ad on an existing view with a freshly built request, so the current consent
     * and tracked URL apply. An exception from the SDK call is logged and otherwise ignored,
     * leaving the view and its state field as they were.
     */
    private void loadAdView(AdView adView) {
        AdRequest.Builder adRequestBuilder = getAdRequestBuilder();
        try {
            adView.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            MyLog.d(TAG, "Exception ", e);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Logs the screen height in dp of the given configuration; loadNewsAdView calls it before
     * building each banner.
     */
    private void resizeNewsAdContainerView(Configuration newConfig, int orientation) {
        MyLog.d(TAG, "screenheightdp " + newConfig.screenHeightDp);
        final float density = mActivity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void showInterstitialImpl() {
        // Does nothing when no interstitial is held. Clearing the reference and scheduling the
        // next load happen in the shown callback set in loadInterstitial, not here, and an
        // exception thrown by show is dropped.
        if (interstitial != null) {
            try {
                interstitial.show(activity);
            } catch(Exception e) {
            }
        }
    }

    /**
     * Shows the held one-a-day ad if there is one; the only condition checked here is that an ad
     * has loaded. When the ad appears, the callback stores the show time in default shared
     * preferences under ads_one_a_day_interstitial_ts and drops the ad. A later call therefore
     * shows nothing until loadOneADayInterstitialAd has loaded another.
     */
    public void checkAndShowOneADayInterstitialAd() {
        if (oneADayInterstitialAd != null) {
            MyLog.i_always(TAG, "Showing OneADayIntst");
            oneADayInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    MyLog.d(TAG, "oneADayInterstitial onAdOpened");
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    prefs.edit().putLong("ads_one_a_day_interstitial_ts", System.currentTimeMillis()).apply();
                    oneADayInterstitialAd = null;
                    oneADayInterstitialReloading = false;
                }
            });
            oneADayInterstitialAd.show(activity);
        }
    }

    /**
     * isArticleAdViewLandscapeLoaded always returns false, so this always calls loadArticleAdView,
     * which only clears the landscape needs-reloading flag. The portrait method below behaves the
     * same way.
     */
    public void ensureArticleAdViewLandscapeLoaded(Configuration config) {
        if (articleAdLandscapeNeedsReloading || !isArticleAdViewLandscapeLoaded()) {
            loadArticleAdView(config, Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public void ensureArticleAdViewPortraitLoaded(Configuration config) {
        if (articleAdPortraitNeedsReloading || !isArticleAdViewPortraitLoaded()) {
            loadArticleAdView(config, Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Skips the load while a delayed reload is queued (interstitialReloading), because that queued
     * runnable calls loadInterstitial itself.
     */
    public void ensureInterstitialLoading() {
        if (interstitial == null) {
            if (!interstitialReloading) {
                loadInterstitial();
            }
        }
    }

    /**
     * A missing view or a set needs-reloading flag builds a fresh AdView. Otherwise an existing
     * view that is idle and not in STATE_LOADED (never loaded, or failed) gets a new request on
     * the same view without being rebuilt.
     */
    public void ensureNewsAdViewLandscapeLoaded(Configuration config) {
        if (newsAdLandscapeNeedsReloading || !isNewsAdViewLandscapeLoaded()) {
            loadNewsAdView(config, Configuration.ORIENTATION_LANDSCAPE);
        } else {
            if (!newsAdViewLandscape.isLoading() && newsAdViewLandscapeState != STATE_LOADED) {
                newsAdViewLandscapeState = STATE_NONE;
                loadAdView(newsAdViewLandscape);
            }
        }
    }

    /**
     * Portrait counterpart of ensureNewsAdViewLandscapeLoaded, using the portrait view, state and
     * flag.
     */
    public void ensureNewsAdViewPortraitLoaded(Configuration config) {
        if (newsAdPortraitNeedsReloading || !isNewsAdViewPortraitLoaded()) {
            loadNewsAdView(config, Configuration.ORIENTATION_PORTRAIT);
        } else {
            if (!newsAdViewPortrait.isLoading() && newsAdViewPortraitState != STATE_LOADED) {
                newsAdViewPortraitState = STATE_NONE;
                loadAdView(newsAdViewPortrait);
            }
        }
    }

    /**
     * Builds the request used by every load in this class. The content URL is set only when
     * trackedUrl starts with http in any letter case, which also covers https. An exception from
     * setContentUrl leaves the builder without a URL.
     */
    public AdRequest.Builder getAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (trackedUrl != null) {
            if (trackedUrl.toLowerCase(Locale.US).startsWith("http")) {
                try {
                    builder.setContentUrl(trackedUrl);
                } catch (Exception e) {
                }
            }
        }
        // Without personalized consent, the AdMob adapter gets the npa=1 network extra, which asks
        // for non-personalized ads.
        if (consentLevel != ADS_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AppLovin.addApplovinExtrasBundle(builder);
        return builder;
    }

    @Override
    public void initialize() {
        // AdIdsConfig is a JSON object with PERS and NON_PERS entries, each holding starting,
        // interval and ADID. An empty string leaves all six fields at their existing values.
        String adIdsConfig = MobileServices.RemoteConfig_GetString(mActivity.getApplicationContext(), "AdIdsConfig");
        if (!"".equals(adIdsConfig)) {
            try {
                JSONObject adIdsConfigJson = new JSONObject(adIdsConfig);
                JSONObject persJson = adIdsConfigJson.getJSONObject("PERS");
                int pers_starting = persJson.getInt("starting");
                int pers_interval = persJson.getInt("interval");
                String pers_rest_AdId = persJson.getString("ADID");
                JSONObject nonPersJson = adIdsConfigJson.getJSONObject("NON_PERS");
                int non_pers_starting = nonPersJson.getInt("starting");
                int non_pers_interval = nonPersJson.getInt("interval");
                String non_pers_rest_AdId = nonPersJson.getString("ADID");

                // All six values are parsed before any field is assigned. A missing key or wrong
                // type therefore throws before assignment and leaves every previous value intact.
                this.pers_starting = pers_starting;
                this.pers_interval = pers_interval;
                this.pers_rest_AdId = pers_rest_AdId;

                this.non_pers_starting = non_pers_starting;
                this.non_pers_interval = non_pers_interval;
                this.non_pers_rest_AdId = non_pers_rest_AdId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ready means a loaded, not-yet-shown interstitial is held. The field is cleared when the ad
     * is shown, when a new load starts, or by notifyPersonalizedAdsUrl.
     */
    public boolean isInterstitialReady() {
        return interstitial != null;
    }

    /**
     * Checks only that a view has been built, not that it holds an ad; the matching state field
     * tracks the load result.
     */
    public boolean isNewsAdViewLandscapeLoaded() {
        return newsAdViewLandscape != null;
    }

    public boolean isNewsAdViewPortraitLoaded() {
        return newsAdViewPortrait != null;
    }

    public boolean isArticleAdViewLandscapeLoaded() {
        return false;
    }

    public boolean isArticleAdViewPortraitLoaded() {
        return false;
    }

    /**
     * Only clears the needs-reloading flag of the given orientation. Any value other than
     * ORIENTATION_PORTRAIT counts as landscape.
     */
    public void loadArticleAdView(Configuration config, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            articleAdPortraitNeedsReloading = false;
        } else {
            articleAdLandscapeNeedsReloading = false;
        }
    }

    /**
     * Picks the ad unit by consent level. The alternative ID from initialize is used only when the
     * starting threshold is positive, that ID is non-empty, and at least that many articles have
     * been read (prefNumArticleRead); otherwise the string resource ID is used. Example:
     * pers_starting 10 with 12 articles read picks pers_rest_AdId, with 9 read the resource ID,
     * and a starting of 0 always picks the resource ID.
     */
    public void loadInterstitial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final int articles = prefs.getInt("prefNumArticleRead", 0);
        String adUnitId = null;
        if (consentLevel == ADS_PERSONALIZED) {
            if (pers_starting > 0) {
                if (pers_rest_AdId != null && !pers_rest_AdId.isEmpty() && (articles >= pers_starting)) {
                    adUnitId = pers_rest_AdId;
                } else {
                    adUnitId = activity.getString(R.string.AdMobInterstitialMediationPersID);
                }
            } else {
                adUnitId = activity.getString(R.string.AdMobInterstitialMediationPersID);
            }
        } else {
            if (non_pers_starting > 0) {
                if (non_pers_rest_AdId != null && !non_pers_rest_AdId.isEmpty() && (articles >= non_pers_starting)) {
                    adUnitId = non_pers_rest_AdId;
                } else {
                    adUnitId = activity.getString(R.string.AdMobInterstitialMediationNonPersID);
                }
            } else {
                adUnitId = activity.getString(R.string.AdMobInterstitialMediationNonPersID);
            }
        }

        MyLog.d(TAG, "Loading interstitial numArt: " + articles + " ID: " + adUnitId);

        // The held ad is dropped before the request, so isInterstitialReady reports false until
        // this load succeeds.
        interstitialState = STATE_NONE;
        interstitial = null;
        // The callback is created once and reused by every later load, so its retry and show
        // handling apply to all interstitial loads.
        if (interstitialCallback == null) {
            interstitialCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    MyLog.d(TAG, "interstitial onAdFailedToLoad " + adError.toString());
                    // A failure while a retry is queued only logs. Otherwise the retry runs after
                    // 5 s and clears the flag first, so a later failure can queue another retry.
                    // When paused it skips the load, leaving the flag cleared so
                    // ensureInterstitialLoading can start a load after resume.
                    if (interstitialReloading) {
                        MyLog.d(TAG, "Interstitial already reloading");
                    } else {
                        interstitialReloading = true;
                        interstitial = null;
                        interstitialState = AdsAdMob.STATE_ERROR;
                        mUIThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                interstitialReloading = false;
                                if (!paused) {
                                    loadInterstitial();
                                }
                            }
                        }, 5000);
                    }
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    interstitialState = STATE_LOADED;
                    ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                    MyLog.d_always(TAG, "interstitial onAdLoaded " + responseInfo.getResponseId() + " " + responseInfo.getMediationAdapterClassName());
                    interstitial = interstitialAd;
                    // The full-screen callback is attached to each newly loaded ad because it
                    // belongs to the ad object rather than to the shared load callback.
                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyLog.d_always(TAG, "InterstitialAd was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyLog.d_always(TAG, "InterstitialAd failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // A shown interstitial cannot be shown again, so the reference is
                            // dropped and the next ad is requested 2 s later. The reloading flag
                            // meanwhile makes ensureInterstitialLoading leave that scheduled load
                            // alone.
                            interstitial = null;
                            interstitialReloading = true;
                            mUIThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialReloading = false;
                                    loadInterstitial();
                                }
                            }, 2000);
                            ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                            MyLog.d_always(TAG, "InterstitialAd was shown " + responseInfo.getResponseId() + " " + responseInfo.getMediationAdapterClassName());
                            // The analytics event is sent only when MobileServices reports it
                            // enabled. A JSON or null-pointer failure while sending is printed and
                            // ignored.
                            if (MobileServices.isAmplitudeEnabled()) {
                                JSONObject responseJson = new JSONObject();
                                try {
                                    responseJson.put("response", true);
                                    MobileServices.sendAmplitudeEvent("ad:google_interstitial:shown", responseJson);
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
            ;
        }
        // A fresh request is built on every load, so the consent level and tracked URL current at
        // load time are used.
        AdRequest.Builder adRequestBuilder = getAdRequestBuilder();
        InterstitialAd.load(activity, adUnitId, adRequestBuilder.build(), interstitialCallback);
    }

    /**
     * The two-argument form always asks for the adaptive size. The failure path of an adaptive
     * banner instead calls the three-argument form with false to fall back to SMART_BANNER.
     */
    public void loadNewsAdView(final Configuration config, final int orientation) {
        loadNewsAdView(config, orientation, true);
    }

    /**
     * Loads only when no one-a-day ad is held and no retry is queued, and picks its ad unit by
     * consent level alone, with no article threshold. A failure schedules a single retry after 5 s
     * behind oneADayInterstitialReloading.
     */
    public void loadOneADayInterstitialAd() {
        if (oneADayInterstitialAd == null) {
            if (!oneADayInterstitialReloading) {
                String adUnitId = "";
                if (consentLevel == ADS_PERSONALIZED) {
                    adUnitId = activity.getString(R.string.AdMobOneADayMediationPersID);
                } else {
                    adUnitId = activity.getString(R.string.AdMobOneADayMediationNonPersID);
                }
                AdRequest.Builder adRequestBuilder = getAdRequestBuilder();
                InterstitialAd.load(mActivity, adUnitId, adRequestBuilder.build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        MyLog.d(TAG, "oneADayInterstitial onAdFailedToLoad " + adError.toString());
                        if (oneADayInterstitialReloading) {
                            MyLog.d(TAG, "oneADayInterstitial already reloading");
                        } else {
                            oneADayInterstitialReloading = true;
                            oneADayInterstitialAd = null;
                            mUIThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    oneADayInterstitialReloading = false;
                                    loadOneADayInterstitialAd();
                                }
                            }, 5000);
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                        MyLog.d_always(TAG, "oneADayInterstitial onAdLoaded " + responseInfo.getResponseId() + " " + responseInfo.getMediationAdapterClassName());
                        // Holding the ad here is what lets checkAndShowOneADayInterstitialAd show
                        // it.
                        oneADayInterstitialAd = interstitialAd;
                        oneADayInterstitialReloading = false;
                    }
                });
            }
        }
    }

    /**
     * Each call builds a new AdView for the given orientation, destroys the one it replaces, and
     * makes it the only child of the matching container. Reusing an existing view is left to
     * callers of loadAdView. Unit ID, listener and size are all set before loadAdView runs,
     * because the SDK needs the size and unit in place before an ad is loaded.
     */
    public void loadNewsAdView(final Configuration config, final int orientation, boolean sdkResize) {
        resizeNewsAdContainerView(config, orientation);
        AdView newsAdView = new AdView(activity);
        if (consentLevel == ADS_PERSONALIZED) {
            newsAdView.setAdUnitId(mActivity.getString(R.string.AdMobMediationPersID));
        } else {
            newsAdView.setAdUnitId(mActivity.getString(R.string.AdMobMediationNonPersID));
        }
        // The banner spans the container's width, takes its own height, and is pinned to the top
        // and centred horizontally.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        AdSize adSize;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Destroying the old portrait view releases it before the field points at the new one.
            if (newsAdViewPortrait != null) newsAdViewPortrait.destroy();
            newsAdViewPortrait = newsAdView;
            newsAdContainerViewPortrait.removeAllViews();
            newsAdContainerViewPortrait.addView(newsAdViewPortrait, params2);
            newsAdViewPortraitState = STATE_NONE;
            // A new listener is built for each view. Its closures capture config and orientation,
            // so every retry rebuilds the same orientation.
            newsAdViewPortraitListener = new AdListener() {
                @Override
                public void onAdClicked() {
                    MyLog.d_always(TAG, "newsAdViewPortrait onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    MyLog.d_always(TAG, "newsAdViewPortrait onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    MyLog.d(TAG, "newsAdViewPortrait onAdFailedToLoad " + adError.toString());
                    if (newsAdViewPortraitReloading) {
                        MyLog.d(TAG, "newsAdView already reloading");
                    } else {
                        newsAdViewPortraitReloading = true;
                        newsAdViewPortraitState = STATE_ERROR;
                        // A failed SMART_BANNER load waits 5 s, then retries with the adaptive
                        // size. A failed adaptive load is rebuilt at once as SMART_BANNER, with
                        // newsAdViewPortraitReloading cleared so that a failure of it retries too.
                        if (newsAdViewPortrait.getAdSize() == AdSize.SMART_BANNER) {
                            mUIThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsAdViewPortraitReloading = false;
                                    if (!paused) {
                                        loadNewsAdView(config, orientation);
                                    }
                                }
                            }, 5000);
                        } else {
                            newsAdViewPortraitReloading = false;
                            loadNewsAdView(config, orientation, false);
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    MyLog.d(TAG, "newsAdViewPortrait onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    ResponseInfo responseInfo = newsAdViewPortrait.getResponseInfo();
                    if (responseInfo != null) {
                        MyLog.d_always(TAG, "newsAdViewPortrait onAdLoaded " + responseInfo.getResponseId() + " " + responseInfo.getMediationAdapterClassName());
                    } else {
                        MyLog.d_always(TAG, "newsAdViewPortrait onAdLoaded responseInfo null");
                    }
                    newsAdViewPortraitState = STATE_LOADED;
                    // The container takes the ad's measured height only when it lies between 50 dp
                    // and 15% of the screen height in pixels. Example at density 2.625 on a 2340
                    // px tall screen: the accepted range is 131 to 351 px, and a height of 0, as
                    // before layout, falls back to wrap content.
                    int adHeight = newsAdViewPortrait.getHeight();
                    if (adHeight > 0 && (adHeight >= (int) (50 * mActivity.getResources().getDisplayMetrics().density)) && (adHeight <= (int) (0.15 * mActivity.getResources().getDisplayMetrics().heightPixels))) {
                        newsAdContainerViewPortrait.getLayoutParams().height = adHeight;
                    } else {
                        /* Height outside the expected range: let the container wrap the ad */
                        newsAdContainerViewPortrait.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    MyLog.d(TAG, "NewsAdView Portrait " + newsAdViewPortrait.getWidth() + "x" + newsAdViewPortrait.getHeight() + " current container height " + newsAdContainerViewPortrait.getLayoutParams().height);
                }

                @Override
                public void onAdOpened() {
                    MyLog.d(TAG, "newsAdViewPortrait onAdOpened");
                }
            };

            // The adaptive size uses the portrait width in dp fixed in the constructor, not the
            // width in the passed configuration.
            if (sdkResize) {
                adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, portraitWidth);
                MyLog.d(TAG, "Portrait Adaptive size height:" + adSize.getHeight() + " " + adSize.getHeightInPixels(activity) + "px");
            } else {
                adSize = AdSize.SMART_BANNER;
                MyLog.d(TAG, "Portrait size smart banner");
            }

            newsAdView.setAdListener(newsAdViewPortraitListener);
            // Clearing the flag means a later ensureNewsAdViewPortraitLoaded reuses this view
            // instead of rebuilding it.
            newsAdPortraitNeedsReloading = false;
        } else {
            if (newsAdViewLandscape != null) newsAdViewLandscape.destroy();
            newsAdViewLandscape = newsAdView;
            newsAdContainerViewLandscape.removeAllViews();
            newsAdContainerViewLandscape.addView(newsAdViewLandscape, params2);
            newsAdViewLandscapeState = STATE_NONE;
            // Mirrors the portrait listener, using the landscape view, state, reloading flag and
            // container.
            newsAdViewLandscapeListener = new AdListener() {
                @Override
                public void onAdClicked() {
                    MyLog.d_always(TAG, "newsAdViewLandscape onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    MyLog.d(TAG, "newsAdViewLandscape onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    MyLog.d(TAG, "newsAdViewLandscape onAdFailedToLoad " + adError.toString());
                    if (newsAdViewLandscapeReloading) {
                        MyLog.d(TAG, "newsAdViewLandscape already reloading");
                    } else {
                        newsAdViewLandscapeReloading = true;
                        newsAdViewLandscapeState = STATE_ERROR;
                        if (newsAdViewLandscape.getAdSize() == AdSize.SMART_BANNER) {
                            mUIThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsAdViewLandscapeReloading = false;
                                    if (!paused) {
                                        loadNewsAdView(config, orientation);
                                    }
                                }
                            }, 5000);
                        } else {
                            newsAdViewLandscapeReloading = false;
                            loadNewsAdView(config, orientation, false);
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    MyLog.d(TAG, "newsAdViewLandscape onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    ResponseInfo responseInfo = newsAdViewLandscape.getResponseInfo();

                    if (responseInfo != null) {
                        MyLog.d_always(TAG, "newsAdViewLandscape onAdLoaded " + responseInfo.getResponseId() + " " + responseInfo.getMediationAdapterClassName());
                    } else {
                        MyLog.d_always(TAG, "newsAdViewLandscape onAdLoaded responseInfo null");
                    }
                    newsAdViewLandscapeState = STATE_LOADED;
                    int adHeight = newsAdViewLandscape.getHeight();
                    if (adHeight > 0 && (adHeight >= (int) (50 * mActivity.getResources().getDisplayMetrics().density)) && (adHeight <= (int) (0.15 * mActivity.getResources().getDisplayMetrics().heightPixels))) {
                        newsAdContainerViewLandscape.getLayoutParams().height = adHeight;
                    } else {
                        /* Height outside the expected range: let the container wrap the ad */
                        newsAdContainerViewLandscape.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    MyLog.d(TAG, "NewsAdView Landscape " + newsAdViewLandscape.getWidth() + "x" + newsAdViewLandscape.getHeight());
                }

                @Override
                public void onAdOpened() {
                    MyLog.d_always(TAG, "newsAdViewLandscape onAdOpened");
                }
            };

            if (sdkResize) {
                // Uses the landscape width in dp computed in the constructor.
                adSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(activity, landscapeWidth);
                MyLog.d(TAG, "Landscape Adaptive size height:" + adSize.getHeight() + " " + adSize.getHeightInPixels(activity) + "px");
            } else {
                adSize = AdSize.SMART_BANNER;
                MyLog.d(TAG, "Landscape size smart banner");
            }
            newsAdView.setAdListener(newsAdViewLandscapeListener);
            newsAdLandscapeNeedsReloading = false;
        }
        // An INVALID adaptive size falls back to SMART_BANNER. If that banner fails, the listener
        // takes the 5 s path and then tries the adaptive size again.
        if (adSize.equals(AdSize.INVALID)) {
            adSize = AdSize.SMART_BANNER;
        }
        newsAdView.setAdSize(adSize);
        newsAdView.setVisibility(View.VISIBLE);
        loadAdView(newsAdView);
    }

    /**
     * Applies a new tracked URL only under personalized consent. Existing banners get a request
     * built here with just the content URL rather than through getAdRequestBuilder, and a URL not
     * starting with http skips the banner reload. Held interstitials are dropped and loaded again
     * whatever the URL, so their next request carries the current value.
     */
    @Override
    public void notifyPersonalizedAdsUrl() {
        if (consentLevel == ADS_PERSONALIZED && trackedUrl != null) {
            if (newsAdViewPortrait != null || newsAdViewLandscape != null) {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (trackedUrl.toLowerCase(Locale.US).startsWith("http")) {
                    try {
                        builder.setContentUrl(trackedUrl);
                        if (newsAdViewPortrait != null)
                            newsAdViewPortrait.loadAd(builder.build());
                        if (newsAdViewLandscape != null)
                            newsAdViewLandscape.loadAd(builder.build());
                    } catch (Exception e) {
                    }
                }
            }
            if (oneADayInterstitialAd != null) {
                oneADayInterstitialAd = null;
                loadOneADayInterstitialAd();
            }
            if (interstitial != null) {
                interstitial = null;
                loadInterstitial();
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing the banners together with setting paused keeps the retries that check the flag
        // from reloading in the background; onResume undoes both.
        if (newsAdViewPortrait != null) {
            newsAdViewPortrait.pause();
            MyLog.d_always(TAG, "newsAdViewPortrait paused");
        }
        if (newsAdViewLandscape != null) {
            newsAdViewLandscape.pause();
            MyLog.d_always(TAG, "newsAdViewLandscape paused");
        }
        paused = true;
    }

    @Override
    public void onResume() {
        if (newsAdViewPortrait != null) {
            newsAdViewPortrait.resume();
            MyLog.d_always(TAG, "newsAdViewPortrait resume");
        }
        if (newsAdViewLandscape != null) {
            newsAdViewLandscape.resume();
            MyLog.d_always(TAG, "newsAdViewLandscape resumed");
        }
        paused = false;
    }

    @Override
    public void reloadNewsAdLandscape(Configuration config) {
        if (newsAdViewLandscape != null) {
            loadAdView(newsAdViewLandscape);
        } else {
            loadNewsAdView(config, Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void reloadNewsAdPortrait(Configuration config) {
        if (newsAdViewPortrait != null) {
            loadAdView(newsAdViewPortrait);
        } else {
            loadNewsAdView(config, Configuration.ORIENTATION_PORTRAIT);
        }
    }

}
