/*
 * Static helpers that choose between Android API calls by SDK level, so callers need no version
 * checks. getMyWebView returns the newest CustomWebView subclass the running SDK allows, and every
 * branch syncs cookies through CookieSyncManager before returning.
 */
package it.lannorio.newsengine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

public class HigherAPILevelFunctions {

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void setWebViewDatabasePath(WebView webView, Context context) {
		// getDir creates the private "databases" directory if it is missing, and its path becomes
		// the WebView database location.
		webView.getSettings().setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void onPauseWebView(WebView webView) {
		webView.onPause();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void onResumeWebView(WebView webView) {
		webView.onResume();
	}

	public static int getColor(Resources r, int id) {
		// API 23 and later use the theme-aware overload with no theme. Older versions use the
		// single-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return r.getColor(id, null);
		else
			return r.getColor(id);
	}

	public static CustomWebView.MyWebView getMyWebView(LannorioRssReaderActivity c) {

		// Branches are checked from newest to oldest. For example, SDK 20 fails the LOLLIPOP check
		// and matches KITKAT, giving MyWebViewAPI19, while SDK 10 falls through to the base
		// MyWebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CustomWebView.MyWebView webView = new CustomWebView.MyWebViewAPI21(c);

			// createInstance must exist before sync is called, which is why the two calls are
			// chained in every branch.
			android.webkit.CookieSyncManager.createInstance(c).sync();
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

			return webView;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			CustomWebView.MyWebView webView = new CustomWebView.MyWebViewAPI19(c);

			android.webkit.CookieSyncManager.createInstance(c).sync();
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

			return webView;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			CustomWebView.MyWebView webView = new CustomWebView.MyWebViewAPI17(c);

			android.webkit.CookieSyncManager.createInstance(c).sync();
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

			return webView;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			CustomWebView.MyWebView webView = new CustomWebView.MyWebViewAPI11(c);

			android.webkit.CookieSyncManager.createInstance(c).sync();
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

			return webView;
		}
		else {
			CustomWebView.MyWebView webView = new CustomWebView.MyWebView(c);
			android.webkit.CookieSyncManager.createInstance(c).sync();
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			return webView;
		}
	}
}
