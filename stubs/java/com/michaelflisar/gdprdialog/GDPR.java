/*
 * Replacement for the GDPR dialog library (com.github.MFlisar:GDPRDialog), which is not served here.
 * The consent, with its location and date, is kept in the app's preferences. With none kept,
 * checkIfNeedsToBeShown asks the activity to request it; showDialog offers the setup's choices
 * and reports the one taken.
 */
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.ArrayList;
import java.util.List;

public class GDPR {
    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    public interface ILogger {
        void debug(String tag, String info);

        void error(String tag, String info, Throwable e);
    }

    private static final GDPR INSTANCE = new GDPR();
    private SharedPreferences prefs;
    private ILogger logger;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gdpr", Context.MODE_PRIVATE);
        return this;
    }

    public GDPR initLogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public GDPRConsentState getConsentState() {
        return new GDPRConsentState(
                GDPRConsent.valueOf(prefs.getString("consent", GDPRConsent.UNKNOWN.name())),
                GDPRLocation.valueOf(prefs.getString("location", GDPRLocation.UNDEFINED.name())),
                prefs.getLong("date", 0L));
    }

    /**
     * Unlike the library, this method runs no location check and never reads the setup. An unknown
     * consent is always posted to the main thread as a request with IN_EAA_OR_UNKNOWN.
     */
    public <T extends AppCompatActivity & IGDPRCallback> void checkIfNeedsToBeShown(final T activity, GDPRSetup setup) {
        GDPRConsentState state = getConsentState();
        if (state.getConsent() != GDPRConsent.UNKNOWN) {
            log("consent known: " + state.getConsent());
            activity.onConsentInfoUpdate(state, false);
            return;
        }
        log("consent unknown, location unknown: consent needs to be requested");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onConsentNeedsToBeRequested(new GDPRPreperationData(GDPRLocation.IN_EAA_OR_UNKNOWN));
            }
        });
    }

    public void showDialog(final AppCompatActivity activity, GDPRSetup setup, final GDPRLocation location) {
        final List<GDPRConsent> choices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        choices.add(GDPRConsent.PERSONAL_CONSENT);
        labels.add("Yes, show me relevant ads");
        choices.add(GDPRConsent.NON_PERSONAL_CONSENT_ONLY);
        labels.add("No, show me less relevant ads");
        if (setup.allowNoConsent) {
            choices.add(GDPRConsent.NO_CONSENT);
            labels.add("No ads at all");
        }
        StringBuilder networks = new StringBuilder();
        for (GDPRNetwork network : setup.networks) {
            networks.append(networks.length() > 0 ? ", " : "").append(network.getName());
        }
        String question = setup.shortQuestion ? "Can we use your data to show you relevant ads?"
                : "We and our partners (" + networks + ") would like to use your data to show you relevant ads.";
        // A plain AlertDialog list takes the place of the library's own consent dialog. The choice
        // is saved and reported as soon as an item is tapped.
        new AlertDialog.Builder(activity)
                .setTitle(question)
                .setCancelable(!setup.forceSelection)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GDPRConsentState state = new GDPRConsentState(choices.get(which), location, System.currentTimeMillis());
                        prefs.edit().putString("consent", state.getConsent().name())
                                .putString("location", location.name())
                                .putLong("date", state.getDate()).apply();
                        log("consent given: " + state.getConsent());
                        if (activity instanceof IGDPRCallback) {
                            ((IGDPRCallback) activity).onConsentInfoUpdate(state, true);
                        }
                    }
                })
                .setMessage(setup.privacyPolicy == null ? null : "Privacy policy: " + setup.privacyPolicy)
                .show();
    }

    private void log(String info) {
        if (logger != null) {
            logger.debug("GDPR", info);
        }
    }
}
