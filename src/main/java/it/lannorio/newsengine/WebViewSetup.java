/*
 * A Runnable that builds the article web view in coordinatorLayout2, runs the cache check on it
 * and then releases latchWV.
 */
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
        activity.createWebView(activity, activity.coordinatorLayout2);
        // Runs after createWebView so that activity.wv is read only once creation has finished.
        Utils.checkCacheNeedsToBeCleared(prefs, activity, activity.wv);
        // Counted down last, so whoever waits on latchWV resumes only after the web view exists
        // and the cache check has run.
        activity.latchWV.countDown();
    }
}
