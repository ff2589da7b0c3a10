/*
 * Keeps a process-wide pool of native ads and pairs them with list slots identified by idx and
 * position. showNativeAd first reuses an ad already bound to a slot, then takes one from the ads
 * queue, and otherwise parks the slot in views. addAd, fed by the loader callback, fills the
 * oldest parked slot or queues the ad. Both top the pool up whenever fewer than two ads are
 * queued. initAds must run before loadAd does anything, and it sets up either the PnutsTaboola
 * path or an AdLoader whose unit depends on the consent level.
 */
package it.lannorio.Ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import it.lannorio.AdsAdMob;
import it.lannorio.MobileServices;
import it.lannorio.PnutsTaboola;
import it.lannorio.globals.ThemeVariables;
import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class NativeAds {

    /**
     * Set only by initAds; until then loadAd does nothing.
     */
    private boolean initDone;

    /**
     * A list slot waiting for an ad. idx and position identify the slot, and layout is where the
     * ad gets rendered.
     */
    public static class ViewCoordinates {
        public int idx;
        public int position;
        public LinearLayout layout;
    }

    /**
     * Records which ad a slot received, so showing the same slot again renders the same ad instead
     * of consuming a new one.
     */
    public static class AdCoordinates
    {
        public int     idx;
        public int     position;
        public Date    timeStamp;
        public String  feedName;
        public Object ad;
    }

    private ThemeVariables mThemeVariables;
    private AdsManager     mAdsImpl;

    /**
     * views and ads are FIFO queues of waiting slots and unassigned ads; coordinates keeps every
     * binding made so far.
     */
    public ArrayList<AdCoordinates> coordinates = new ArrayList<>();
    public ConcurrentLinkedQueue<ViewCoordinates> views = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<Object> ads = new ConcurrentLinkedQueue<>();

    private static NativeAds ourInstance;

    private AdLoader adLoader;

    /**
     * Created on the first call; later calls return the same instance whatever context they pass.
     */
    public static NativeAds getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new NativeAds(context);
        }
        return ourInstance;
    }

    public NativeAds(Context context) {
        initDone = false;
    }

    /**
     * Dispatches by runtime type. Native ads go to the overload below; other objects go to
     * PnutsTaboola only when it is enabled, and otherwise nothing is rendered.
     */
    public void adToView(Context context, LinearLayout holder, Object ad) {
        if( ad instanceof NativeAd) {
            adToView(context, holder, (NativeAd) ad);
        } else if(PnutsTaboola.isEnabled()) {
            PnutsTaboola.adToView(context, holder, ad);
        }
    }

    /**
     * Hands a freshly loaded ad to the longest-waiting slot and records the binding, or queues it
     * when no slot waits.
     */
    public void addAd(Context context, Object unifiedAd) {
        ViewCoordinates viewCoordinates = views.poll();
        if(viewCoordinates == null) {
            ads.add(unifiedAd);
        } else {
            AdCoordinates coordinates = new AdCoordinates();
            coordinates.idx = viewCoordinates.idx;
            coordinates.position = viewCoordinates.position;
            coordinates.ad = unifiedAd;
            this.coordinates.add(coordinates);
            adToView(context, viewCoordinates.layout, coordinates.ad);
        }

        // The check uses the queue size, so loading continues until two ads are queued. For
        // example, an ad handed straight to a slot leaves the queue at 0 and triggers another
        // load.
        if(ads.size() < 2) {
            loadAd(context);
        }
    }

    /**
     * Consent selects personalization on both paths: as a flag for PnutsTaboola, or as the
     * personalized or non-personalized unit ID resource for the AdLoader.
     */
    public void initAds(Activity mActivity, AdsManager adsImp) {
        mAdsImpl = adsImp;

        if(PnutsTaboola.isEnabled()) {
            PnutsTaboola.initAds(mActivity, adsImp.consentLevel == AdsManager.ADS_PERSONALIZED);
        } else {
            String mAdUnitId;
            if (adsImp.consentLevel == AdsManager.ADS_PERSONALIZED) {
                mAdUnitId = mActivity.getString(R.string.AdMobNativeAdsPersID);
            } else {
                mAdUnitId = mActivity.getString(R.string.AdMobNativeAdsNonPersID);
            }

            // Loaded ads are routed through addAd. Clicks and impressions send analytics events
            // only when MobileServices enables them, and load failures are only logged.
            adLoader = new AdLoader.Builder(mActivity, mAdUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            addAd(mActivity,ad);
                            MyLog.d_always("NATIVE","Admob laoded");
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                           MyLog.d_always("NATIVE","Admob faile to load " + error.toString());
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            super.onAdClicked();

                            if (MobileServices.isAmplitudeEnabled()) {
                                JSONObject data = new JSONObject();
                                try {
                                    MobileServices.sendAmplitudeEvent("ad:sponsored_content:clicked", data);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            // Code to be executed when an impression is recorded
                            // for an ad.
                            super.onAdImpression();
                            if (MobileServices.isAmplitudeEnabled()) {
                                JSONObject data = new JSONObject();
                                try {
                                    MobileServices.sendAmplitudeEvent("ad:sponsored_content:shown", data);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build())
                    .build();
        }
        // Set on both paths. loadAd checks PnutsTaboola before it touches adLoader, which stays
        // null on that path.
        initDone = true;
    }

    /**
     * The request builder comes from AdsAdMob, so with any other AdsManager subclass and
     * PnutsTaboola disabled, no native ad is requested.
     */
    public void loadAd(Context context) {
        if(initDone) {
            if(PnutsTaboola.isEnabled()) {
                PnutsTaboola.loadAd(context, ads);
            } else if(mAdsImpl instanceof AdsAdMob)
            {
                adLoader.loadAd(((AdsAdMob) mAdsImpl).getAdRequestBuilder().build());
            }
        }
    }

    /**
     * Unlike loadAd, the PnutsTaboola branch here does not wait for initDone.
     */
    public void preloadAds(final Context context) {
        if(PnutsTaboola.isEnabled()) {
            PnutsTaboola.preloadAds(context, ads);
        } else {
            loadAd(context);
        }
    }

    /**
     * A linear scan finds an earlier binding for the same idx and position, so a slot shown again
     * keeps its ad and nothing is taken from the queue.
     */
    public void showNativeAd(Context context, int idx, int position,String feedName,  LinearLayout layout) {
        for(AdCoordinates ad : coordinates) {
            if(ad.idx == idx && ad.position == position) {
                adToView(context, layout, ad.ad);
                return;
            }
        }
        Object ad = ads.poll();
        if(ad == null) {
            ViewCoordinates viewCoordinates = new ViewCoordinates();
            viewCoordinates.idx = idx;
            viewCoordinates.position = position;
            viewCoordinates.layout = layout;
            // With no ad ready, the slot waits in views until addAd delivers one to its layout.
            views.add(viewCoordinates);
        } else {
            AdCoordinates coordinates = new AdCoordinates();
            coordinates.idx = idx;
            coordinates.position = position;
            coordinates.ad = ad;
            this.coordinates.add(coordinates);
            adToView(context, layout, coordinates.ad);
        }

        if(ads.size() < 2) {
            loadAd(context);
        }
    }

    /**
     * Fills the ad card inside holder and registers each asset view with the NativeAdView. The
     * card, headline and media views must exist in the layout, while body, call to action and
     * advertiser are optional.
     */
    public void adToView(Context context, LinearLayout holder, NativeAd nativeAd) {
        holder.setVisibility(View.VISIBLE);

        CardView cardView = holder.findViewById(R.id.card_view_ads);
        cardView.setVisibility(View.VISIBLE);

        NativeAdView adView = cardView.findViewById(R.id.native_ad_view);

        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);


        TextView body = adView.findViewById(R.id.ad_body);
        if(body != null) {
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
        }

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        MediaContent mediaContent = nativeAd.getMediaContent();
        // Without media content the media view is still registered but left as it is.
        if (mediaContent != null) {
            mediaView.setMediaContent(mediaContent);
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            mediaView.setVisibility(View.VISIBLE);
            // Image children added later by the media view get adjustViewBounds, so they keep
            // their aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }
                @Override public void onChildViewRemoved(View parent, View child) {}
            });
        }


        String callToAction = nativeAd.getCallToAction();
        if(callToAction != null) {
            TextView cta = adView.findViewById(R.id.itemCallToAction);
            if (cta != null) {
                cta.setText(callToAction);
                adView.setCallToActionView(cta);
            }
        }


        String advertiser = nativeAd.getAdvertiser();
        if(advertiser != null) {
            TextView advert = adView.findViewById(R.id.itemAdvertiser);
            if(advert != null) {
                advert.setText(advertiser);
            }
        }

        // Called after every asset view is registered, so the ad binds to the views set above.
        adView.setNativeAd(nativeAd);
    }
}
