/*
 * Every request, for the page or any of its resources, is checked against Globals' blacklist by
 * plain substring match. A match is answered with an empty text/plain body instead of going to the
 * network.
 */
package it.lannorio.newsengine;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import it.lannorio.globals.Globals;

/**
 * The article web view's client: reports page starts to the activity, marks that the reader has
 * left the article when a link is tapped and lets the same web view load it, and loads nothing
 * whose address holds an entry of the URL blacklist.
 */
public class CustomWebViewClient extends WebViewClient {
    private final LannorioRssReaderActivity activity;

    public CustomWebViewClient(LannorioRssReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.onPageStarted(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The list is read on each request, so a change applies to the next request; a null list
        // blocks nothing.
        ArrayList<String> blacklist = Globals.getInstance().getUrlBlacklist();
        String url = request.getUrl().toString();
        for (int i = 0; blacklist != null && i < blacklist.size(); i++) {
            // Empty entries are skipped because every URL contains the empty string and would
            // otherwise be blocked.
            if (!blacklist.get(i).isEmpty() && url.contains(blacklist.get(i))) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
        }
        // Returning null lets the web view fetch the resource itself.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only top-level loads started by a user gesture count; redirects and frame loads leave
        // navigatedAway unchanged.
        if (request.isForMainFrame() && request.hasGesture()) {
            activity.navigatedAway = true;
        }
        // Returning false keeps the load in this web view instead of handing it to another app.
        return false;
    }
}
