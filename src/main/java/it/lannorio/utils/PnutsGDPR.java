package it.lannorio.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.a;

import it.lannorio.MobileServices;
import it.lannorio.newsengine.R;

import unnamed.xu;
import unnamed.yu;

/**
 * Holds one GDPRSetup that is configured once and reused for every check and dialog.
 */
public class PnutsGDPR {
    private final GDPRSetup mGDPRsetup;

    private static PnutsGDPR mGDPR = null;

    public PnutsGDPR(Context ctx) {
        GDPRSetup gdprSetup = MobileServices.getGDPRSetup(ctx);

        // customize the setup before applying it
        gdprSetup
                .H(ctx.getString(R.string.privacyURL))
                .A(false)
                .C(yu.e)
                .D(3000, 3000)
                .B(false)
                .F(true)
                .E(false)
                .I(true)
                .J(true);

        MobileServices.applyGDPRSetup(gdprSetup);

        mGDPRsetup = gdprSetup;
    }

    /**
     * Lazy single instance. Only the first caller's Context is used to build it; Contexts passed
     * later are ignored.
     */
    public static PnutsGDPR getInstance(Context ctx) {
        if (mGDPR == null) {
            mGDPR = new PnutsGDPR(ctx);
        }
        return mGDPR;
    }

    public <T extends AppCompatActivity & a.c> void checkIfNeedsToBeShown(T act){
        a.e().b(act, mGDPRsetup);
    }

    public void showDialog(AppCompatActivity act, xu region) {
        a.e().j(act, mGDPRsetup, region);
    }

    public void showDialog(AppCompatActivity act) {
        // With no region given, the dialog opens with xu.IN_EAA_OR_UNKNOWN.
        a.e().j(act, mGDPRsetup, xu.IN_EAA_OR_UNKNOWN);
    }
}
