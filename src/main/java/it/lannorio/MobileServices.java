/*
 * Gathers the app's Google Play and Firebase services behind one shared singleton and a set of
 * static helpers: analytics events and user properties, Crashlytics logging, push token lookup,
 * remote config, GDPR setup, consent forwarding to AppLovin and Tappx, and creation of the AdMob
 * ads manager. Remote config is loaded by initRemoteConfig as a chain of asynchronous steps
 * (settings, then defaults, then fetch-and-activate). Only at the end of that chain does it
 * refresh the blacklist, load variables into Globals, ensure the notification job and report the
 * load time. The static remote-config getters fall back to an empty string or zero. The Amplitude
 * methods do nothing and report Amplitude as off.
 */
package it.lannorio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.Trace;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.tappx.sdk.android.Tappx;

import it.lannorio.Ads.AdsManager;
import it.lannorio.globals.Globals;
import it.lannorio.interfaces.GetTokenCallback;
import it.lannorio.newsengine.CrashWrapperApp;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;
import it.lannorio.notifications.Notifications;
import it.lannorio.utils.MyLog;

import java.util.Date;

import org.json.JSONObject;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.perf.FirebasePerformance;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import androidx.core.splashscreen.SplashScreen;

public class MobileServices {

  /**
   * Created eagerly; getInstance always returns this object, and the analytics and remote-config
   * fields below live on it.
   */
  private static final MobileServices ourInstance = new MobileServices();
  public static boolean amplitude_enabled = true;

  public static final String ITEM_ID = "item_id";
  public static final String ITEM_NAME = "item_name";
  public static final String ITEM_BRAND = "item_brand";
  public static final String SHARE = "share";
  public static final String CONTENT_TYPE = "content_type";
  /**
   * This value and the long below are what the remote-config getters return when the fetch-status
   * check does not match.
   */
  public static final String DEFAULT_VALUE_FOR_STRING = "";
  public static final long DEFAULT_VALUE_FOR_LONG = 0L;

  public static final String TAG = "FCM";

  public static final String FAVORITE_SCREEN = "favorite_screen";
  public static final String HISTORY_SCREEN = "history_screen";
  public static final String READLATER_SCREEN = "readlater_screen";


  /**
   * Stays null until the first analytics call creates it from the caller's context.
   */
  public FirebaseAnalytics mFirebaseAnalytics;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  /**
   * Shared between the start in initRemoteConfig and the stop in the fetch callback; it holds only
   * the most recently started trace.
   */
  private static Trace remoteConfigTrace = null;

  public static void initAmplitude(Activity _activity) {
  }
  /**
   * Both overloads return false, so Amplitude is reported as disabled.
   */
  public static boolean isAmplitudeEnabled() { return false; }
  public static boolean isAmplitudeEnabled(Context ctx) { return false; }
  public static void setAmplitudeEnabled(boolean toWhat) {
  }
  public static void sendAmplitudeEvent(String nameEvent,JSONObject properties) {
  }
  public static void sendAmplitudeEvent(String nameEvent,JSONObject properties, boolean useForce) {
  }
  public static void sendAmplitudeUserProperties(LannorioRssReaderActivity home) {
  }

  public void installSplashScreen(Activity activity) {
    SplashScreen.installSplashScreen(activity);
  }

  public void initializeApp(Context context) {
    // Init Firebase variables
    FirebaseApp.initializeApp(context);
  }

  /**
   * Adds a breadcrumb line to the next Crashlytics report, while crashExc records a non-fatal
   * exception.
   */
  public static void crashLog(String string) {
    FirebaseCrashlytics.getInstance().log(string);
  }
  public static void crashExc(Throwable throwable) {
    FirebaseCrashlytics.getInstance().recordException(throwable);
  }

  /**
   * Tags every later crash report with the engine version string taken from resources.
   */
  public void initCrashlytics(Context context) {
    // Add Pnuts Engine Version
    FirebaseCrashlytics.getInstance().setCustomKey("PnutsEngineVer", context.getResources().getString(R.string.pnuts_ngine_ver));
  }

  /**
   * For a package named a.b this gives the store page with id=a.b, with utm_source, utm_medium,
   * utm_campaign and utm_id all set to InAppInvite.
   */
  public static String getAppUrl(Context context) {
    return "https://play.google.com/store/apps/details?id="
        + context.getPackageName() + "&utm_source=InAppInvite"
        + "&utm_medium=InAppInvite&utm_campaign=InAppInvite&utm_id=InAppInvite";
  }

  public static boolean appInviteSupported() { return true; }

  /**
   * Each call replaces remoteConfigTrace with a newly started trace named remote_config_load.
   */
  private static void startRemoteConfigTrace() {
    remoteConfigTrace = FirebasePerformance.getInstance().newTrace("remote_config_load");
    remoteConfigTrace.start();
  }
  private static void stopRemoteConfigTrace() {
    // The null check covers a stop that happens before any trace has been started.
    if (remoteConfigTrace != null) remoteConfigTrace.stop();
  }

  // Getters for remote configs; values are read only when the last fetch status is -1
  public static String RemoteConfig_GetString(Context context,String remoteConfParam) {
    String returnStr = DEFAULT_VALUE_FOR_STRING;
    // getInfo describes the latest fetch attempt; any other status keeps the empty default. The
    // context argument is not used.
    if (FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == -1) {
      returnStr = FirebaseRemoteConfig.getInstance().getString(remoteConfParam);
    }
    MyLog.d("RemoteConfig","Get String " + remoteConfParam);
    return returnStr;
  }

  public static long RemoteConfig_GetLong(Context context, String remoteConfParam) {
    // Follows the same status rule as the string getter, with 0 as the fallback.
    long returnStr = DEFAULT_VALUE_FOR_LONG;
    if (FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == -1) {
      returnStr = FirebaseRemoteConfig.getInstance().getLong(remoteConfParam);
    }
    MyLog.d("RemoteConfig","Get Long " + remoteConfParam);
    return returnStr;
  }

  /**
   * The context is ignored, so every caller shares one instance.
   */
  public static MobileServices getInstance(Context _context) {
    return ourInstance;
  }

  public static AdsManager getAdsManager(LannorioRssReaderActivity home, Handler adsJobHandler, int consentLevel) {
   // Each call builds a new AdsAdMob and passes the activity, the ad-job handler and the consent
   // level through unchanged.
   return  new AdsAdMob(home, adsJobHandler, consentLevel);
  }

  public static GDPRSetup getGDPRSetup(Context context){
    // Declares the networks the consent dialog covers: AdMob, Fabric Answers and Crashlytics, FAN,
    // AppLovin, Firebase Analytics and Firebase Crash.
    GDPRSetup gdprSetup = new GDPRSetup(GDPRDefinitions.ADMOB,
        GDPRDefinitions.FABRIC_ANSWERS,
        GDPRDefinitions.FABRIC_CRASHLYTICS,
        GDPRDefinitions.FAN,
        GDPRDefinitions.APPLOVIN,
        GDPRDefinitions.FIREBASE_ANALYTICS,
        GDPRDefinitions.FIREBASE_CRASH
    );
    return gdprSetup;
  }
  public static void applyGDPRSetup(GDPRSetup gdprSetup) {
    // Makes the given setup load AdMob's ad-network list for the publisher id passed here.
    gdprSetup.withLoadAdMobNetworks("pub-0000000000000000");
  }


  // Fine Implementazione Generale

  // Inizio Implementazioni Google Play ========

  public void AnalyticsLogEvent(Context context, String key, Bundle bundle) {
    // Creates the analytics instance lazily on first use; AnalyticsSetUserProperty below reuses
    // the same field.
    if (ourInstance.mFirebaseAnalytics == null) ourInstance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    mFirebaseAnalytics.logEvent(key, bundle);
  }

  public void AnalyticsSetUserProperty(Context context, String key, String value) {
    if (ourInstance.mFirebaseAnalytics == null) ourInstance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    mFirebaseAnalytics.setUserProperty(key, value);
  }

  /**
   * The result always arrives through the callback. onFailure runs at once when Play services are
   * missing, or later if the token task fails or returns a null or empty token; in every other
   * case onSuccess receives the token when the task completes.
   */
  public void PushGetToken(Context context,final GetTokenCallback callback) {

    if (isGooglePlayServicesAvailable(context)) {

      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task) {

          // A failed task reports failure once and returns, so onSuccess is never reached for it.
          if (!task.isSuccessful()) {
            MyLog.w(TAG, "Fetching FCM registration token failed", task.getException());
            callback.onFailure();
            return;
          }
          // get the token
          String token = task.getResult();
          // A successful task can still yield a null or empty token, which is treated as failure.
          if (token == null || token.isEmpty())
            callback.onFailure();
          else
            callback.onSuccess(token);

        }
      });
    } else
      callback.onFailure();

  }

  /**
   * Sends the same consent decision to both AppLovin and Tappx; Tappx gets the application context
   * instead of the one passed in.
   */
  public static void gotConsent(Context context,boolean hasGotIt) {
    // Chiama AppLovin
    if (hasGotIt) {
      AppLovin.setHasUserConsent(true, context);
      Tappx.getPrivacyManager(context.getApplicationContext()).grantPersonalInfoConsent();
    } else {
      AppLovin.setHasUserConsent(false, context);
      Tappx.getPrivacyManager(context.getApplicationContext()).denyPersonalInfoConsent();
    }
  }

  /**
   * Each step starts from the previous step's completion listener: apply settings with a 2-second
   * minimum fetch interval, load defaults from R.xml.remote_config_defaults, then fetch and
   * activate. app must be non-null because the final callbacks use it.
   */
  public void initRemoteConfig(CrashWrapperApp app) {
    // [START get_remote_config_instance]
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    // [END get_remote_config_instance]

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(2)
      .build();
    // The trace starts here and stops when the first fetchAndActivate completes, so it spans the
    // settings, defaults and fetch steps.
    startRemoteConfigTrace();
    Date startTime = new Date();
    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener(
        new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            MyLog.d_always("RemoteConfig","SetConfig Done "+task.toString());
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(
              new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                  // Timing restarts only after the defaults are loaded, so the elapsed time covers
                  // the fetch alone. For example, completion 1500 ms later logs 1.5 seconds.
                  final Date startTime = new Date();


                  mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                      final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                      long totMillis = new Date().getTime() - startTime.getTime();
                      stopRemoteConfigTrace();
                      MyLog.d_always("FirebaseRemoteConfig", "Received. Took " + totMillis / 1000f + " seconds");
                      // All updates to app state sit inside this try, so any exception is only
                      // written to the Crashlytics log and does not leave the listener.
                      try {

                        final Globals globals = Globals.getInstance();

                        // On success the task result is true when newly fetched values were
                        // activated.
                        if (task.isSuccessful()) {
                          MyLog.d_always("FirebaseRemoteConfig", "FetchAndActivate completed, updated: " + task.getResult());
                          crashlytics.log("WARN: FirebaseRemoteConfigFetchAndActivate completed, updated: "+task.getResult());
                        } else {
                          MyLog.d_always("FirebaseRemoteConfig", "FetchAndActivate completed task not successful");
                          crashlytics.log("WARN: FirebaseRemoteConfigFetchAndActivate completed task not succesful");
                          // provo a forzare
                          mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                              mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> task) {
                                  // Measured from the same startTime as the first attempt, so it
                                  // includes both fetches.
                                  long millisDiff = new Date().getTime() - startTime.getTime();
                                  // Update the blacklist
                                  app.checkAndLoadBlacklist();
                                  globals.getVariablesFromRemoteConf(app.getApplicationContext());
                                  Notifications.ensureNotificationJob(app.getApplicationContext());
                                  globals.notifyConfigReceived(millisDiff);
                                }
                              });
                            }
                          });
                        }
                        // Update the blacklist
                        app.checkAndLoadBlacklist();
                        // Runs on both the success and failure paths, in order: blacklist, Globals
                        // variables, notification job, then the report of the elapsed
                        // milliseconds.
                        globals.getVariablesFromRemoteConf(app.getApplicationContext());
                        Notifications.ensureNotificationJob(app.getApplicationContext());
                        globals.notifyConfigReceived(totMillis);
                      } catch (Throwable uc) {
                        crashlytics.log("FirebaseRemoteConfig crashed ");
                        // Falls back to fixed text because getMessage can return null.
                        crashlytics.log(uc.getMessage() != null ? uc.getMessage() : "Null message");
                      }

                    }
                  });

                }
              });

          }
        });
  }


  public void fetchRemoteConfig() {
    // Does nothing until initRemoteConfig has set the instance. fetch does not activate, so the
    // getters keep returning the active values until the next activation.
    if (mFirebaseRemoteConfig != null) mFirebaseRemoteConfig.fetch();
  }

  public static void sendCrashNow() {
    // Sets the user id to "Email " followed by the current date text, then uploads any queued
    // reports at once.
    FirebaseCrashlytics.getInstance().setUserId("Email "+new Date().toString());
    FirebaseCrashlytics.getInstance().sendUnsentReports();
  }

  // Check if Google Play services is available
  public boolean isGooglePlayServicesAvailable(Context context) {
    GoogleApiAvailabilityLight apiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
    // Any status other than SUCCESS, such as missing or outdated services, makes the method return
    // false.
    int status = apiAvailabilityLight.isGooglePlayServicesAvailable(context);
    if (status != ConnectionResult.SUCCESS) {
      // Google Play Services is missing or update is required
      // return code indicates the problem
      return false;
    } else {
      // Google Play services is available
      // Continue
      return true;
    }
  }

  // Fine Implementazione Google Play ========

}
