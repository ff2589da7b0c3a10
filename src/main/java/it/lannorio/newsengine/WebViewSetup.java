package it.lannorio.newsengine;

import android.content.SharedPreferences;

import it.lannorio.utils.Utils;

class WebViewSetup implements Runnable {
    public final LannorioRssReaderActivity this$0;
    public final SharedPreferences val$prefs;

    public WebViewSetup(final LannorioRssReaderActivity activity, final SharedPreferences prefs) {
        this.this$0 = activity;
        this.val$prefs = prefs;
    }

    @Override
    public void run() {
        this.this$0.createWebView(this.this$0, this.this$0.coordinatorLayout2);
        Utils.checkCacheNeedsToBeCleared(this.val$prefs, this.this$0, this.this$0.wv);
        // Counted down last, so whoever waits on latchWV resumes only after the web view exists
        // and the cache check has run.
        this.this$0.latchWV.countDown();
    }
}
