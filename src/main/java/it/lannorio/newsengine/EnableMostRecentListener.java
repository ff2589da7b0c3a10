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
        this.prefs.edit().putBoolean("EnableMR", true).apply();
        dialog.dismiss();
        this.activity.finish();
        // Zero transitions on both sides make relaunching with the same intent look like an
        // in-place reload.
        this.activity.overridePendingTransition(0, 0);
        this.activity.startActivity(this.activity.getIntent());
        this.activity.overridePendingTransition(0, 0);
    }
}
