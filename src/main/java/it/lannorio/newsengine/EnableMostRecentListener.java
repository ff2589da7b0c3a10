/*
 * Handles a dialog button by setting EnableMR, closing the dialog and relaunching the activity
 * with the intent that started it, so the screen is rebuilt with the new setting.
 */
package it.lannorio.newsengine;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class EnableMostRecentListener implements DialogInterface.OnClickListener {
    public final LannorioRssReaderActivity activity;
    public final SharedPreferences prefs;

    public EnableMostRecentListener(final LannorioRssReaderActivity activity, final SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // apply updates the in-memory preferences at once, so the restarted activity already reads
        // EnableMR as true.
        prefs.edit().putBoolean("EnableMR", true).apply();
        // The dialog is dismissed before finish so it does not outlive the window of the finishing
        // activity.
        dialog.dismiss();
        activity.finish();
        // Zero transitions on both sides make relaunching with the same intent look like an
        // in-place reload.
        activity.overridePendingTransition(0, 0);
        activity.startActivity(activity.getIntent());
        activity.overridePendingTransition(0, 0);
    }
}
