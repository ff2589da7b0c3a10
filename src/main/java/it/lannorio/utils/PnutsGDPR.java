/*
 * Builds one GDPR dialog configuration per process and hands it to the gdprdialog library whenever
 * a dialog is checked or shown. The constructor takes a base setup from MobileServices, tunes it,
 * passes it back through applyGDPRSetup and keeps it. getInstance creates that object on its first
 * call and returns the same one afterwards. Both checkIfNeedsToBeShown and showDialog pass the
 * stored setup to the library's shared GDPR instance.
 */
package it.lannorio.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.GDPR;

import it.lannorio.MobileServices;
import it.lannorio.newsengine.R;

import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;

public class PnutsGDPR {
    private final GDPRSetup mGDPRsetup;

    /**
     * Set by the first getInstance call, so the Context from that call is the one used to read the
     * privacy policy string; later contexts are ignored.
     */
    private static PnutsGDPR mGDPR = null;

    public PnutsGDPR(Context ctx) {
        GDPRSetup gdprSetup = MobileServices.getGDPRSetup(ctx);

        // customize the setup before applying it
        gdprSetup
                .withPrivacyPolicy(ctx.getString(R.string.privacyURL))
                .withAllowNoConsent(false)
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT)
                .withCheckRequestLocationTimeouts(3000, 3000)
                .withBottomSheet(false)
                .withForceSelection(true)
                .withExplicitAgeConfirmation(false)
                .withShortQuestion(true)
                .withShowPaidOrFreeInfoText(true);

        MobileServices.applyGDPRSetup(gdprSetup);

        mGDPRsetup = gdprSetup;
    }

    public static PnutsGDPR getInstance(Context ctx) {
        if (mGDPR == null) {
            mGDPR = new PnutsGDPR(ctx);
        }
        return mGDPR;
    }

    public <T extends AppCompatActivity & GDPR.IGDPRCallback> void checkIfNeedsToBeShown(T act){
        GDPR.getInstance().checkIfNeedsToBeShown(act, mGDPRsetup);
    }

    public void showDialog(AppCompatActivity act, GDPRLocation region) {
        GDPR.getInstance().showDialog(act, mGDPRsetup, region);
    }

    public void showDialog(AppCompatActivity act) {
        // With no region given, the dialog opens with GDPRLocation.IN_EAA_OR_UNKNOWN.
        GDPR.getInstance().showDialog(act, mGDPRsetup, GDPRLocation.IN_EAA_OR_UNKNOWN);
    }
}
