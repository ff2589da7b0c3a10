package it.lannorio.newsengine;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The article web view's client: reports page starts to the activity, and opens links that the
 * reader taps as articles of their own.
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
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request.isForMainFrame() && request.hasGesture()) {
            activity.navigatedAway = true;
            activity.showNewsItem(request.getUrl().toString());
            return true;
        }
        return false;
    }
}
