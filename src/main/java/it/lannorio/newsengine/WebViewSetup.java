package it.lannorio.newsengine;

import android.content.SharedPreferences;

import it.lannorio.utils.Utils;

class WebViewSetup implements Runnable {
    public final LannorioRssReaderActivity activity;
    public final SharedPreferences prefs;

    public WebViewSetup(final LannorioRssReaderActivity activity, final SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        this.activity.createWebView(this.activity, this.activity.coordinatorLayout2);
        Utils.checkCacheNeedsToBeCleared(this.prefs, this.activity, this.activity.wv);
        // Counted down last, so whoever waits on latchWV resumes only after the web view exists
        // and the cache check has run.
        this.activity.latchWV.countDown();
    }
}
