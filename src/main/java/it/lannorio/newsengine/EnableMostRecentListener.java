package it.lannorio.newsengine;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class EnableMostRecentListener implements DialogInterface.OnClickListener {
    public final LannorioRssReaderActivity this$0;
    public final SharedPreferences val$prefs;

    public EnableMostRecentListener(final LannorioRssReaderActivity activity, final SharedPreferences prefs) {
        this.this$0 = activity;
        this.val$prefs = prefs;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // apply updates the in-memory preferences at once, so the restarted activity already reads
        // EnableMR as true.
        this.val$prefs.edit().putBoolean("EnableMR", true).apply();
        dialog.dismiss();
        this.this$0.finish();
        // Zero transitions on both sides make relaunching with the same intent look like an
        // in-place reload.
        this.this$0.overridePendingTransition(0, 0);
        this.this$0.startActivity(this.this$0.getIntent());
        this.this$0.overridePendingTransition(0, 0);
    }
}
