/*
 * Holds the reader activity and writes straight into its wvpb progress bar, which may still be
 * null when progress arrives. Titles go to the activity's onReceivedTitle.
 */
package it.lannorio.newsengine;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The article web view's chrome client: drives the activity's progress bar, which hides once the
 * page is past progressThreshold percent, and reports the page title.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private final LannorioRssReaderActivity activity;
    /**
     * Public so it can be lowered: at the default 100 the bar hides only on a full load; at 80 it
     * hides from 80 onwards.
     */
    public int progressThreshold = 100;

    public CustomWebChromeClient(LannorioRssReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (activity.wvpb != null) {
            activity.wvpb.setProgress(newProgress);
            activity.wvpb.setVisibility(newProgress >= progressThreshold ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.onReceivedTitle(title);
    }
}
