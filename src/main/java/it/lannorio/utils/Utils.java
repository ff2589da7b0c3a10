/*
 * Static helpers used across the app. They cover remote-config reads that fall back to bundled
 * resources, timed clearing of WebView data and of the cache folder, HTTP GET and form POST, stats
 * reporting that does not wait for a reply, and intents for e-mail, store and link actions.
 * checkCacheNeedsToBeCleared and WVCacheCookiesDelete share the lastDBDeleteTime preference: the
 * first compares it with the WVCacheClean period, and the second stamps it after clearing. The
 * sendStats overloads narrow a NewsItem to its fields, and a Date to milliseconds, before one of
 * them builds the JSON body.
 */
package it.lannorio.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import it.lannorio.ApiUtils;
import it.lannorio.MobileServices;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.globals.Globals;
import it.lannorio.models.NewsItem;
import it.lannorio.newsengine.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressWarnings("unused")
public class Utils {
    /**
     * Media type for the JSON body that sendStats posts.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String IMAGE_POSITION_LEFT = "L";
    public static final String IMAGE_POSITION_RIGHT = "R";
    public static final String IMAGE_POSITION_TOP = "T";

    /**
     * Each flag is a distinct single bit, from 2 up to 64, so one result can combine several with
     * | and isSet can test each one; bit 0 is not used.
     */
    public static final int RESULT_PREFERENCE_PREFS_RELOAD = 1 << 1;
    public static final int RESULT_PREFERENCE_FEEDS_RELOAD = 1 << 2;
    public static final int RESULT_PREFERENCE_ADS_RELOAD = 1 << 3;
    public static final int RESULT_PREFERENCE_RECREATE_UI = 1 << 4;
    public static final int RESULT_PREFERENCE_FONTS_CHANGE = 1 << 5;
    public static final int RESULT_PREFERENCE_NOTIFICATIONS = 1 << 6;

    /**
     * True when any bit of mode is also in bitmask. For example, isSet(FEEDS_RELOAD |
     * FONTS_CHANGE, FONTS_CHANGE) gives (4 | 32) & 32 = 32 > 0.
     */
    public static boolean isSet(int bitmask, int mode) {
        return (bitmask & mode) > 0;
    }

    /**
     * A result of 0 counts as unset, so whenever the remote value is 0 the bundled default is
     * used.
     */
    public static long RemoteConfig_GetLong(final Context context, final String paramName) {
        long val = MobileServices.RemoteConfig_GetLong(context, paramName);

        /* If the RemoteConfig value is valid, just return it, otherwise get it from appconfig.xml */
        if (0 == val) {
            MyLog.d("RemoteConfig", "Get Long " + paramName + " getting from appconfig xml");
            // The default is the integer resource named RemoteConfigDefault_ followed by
            // paramName. getIdentifier returns 0 when no such resource exists, and getInteger then
            // throws Resources.NotFoundException.
            int resId = context.getResources().getIdentifier("RemoteConfigDefault_" + paramName, "integer", context.getPackageName());
            val = context.getResources().getInteger(resId);
        }

        MyLog.d("RemoteConfig", "Get Long " + paramName + ": " + String.valueOf(val));
        return val;
    }

    /**
     * Uses the same fallback as RemoteConfig_GetLong, with the empty string as the unset marker. A
     * null value is returned as it is, since only "" triggers the fallback.
     */
    public static String RemoteConfig_GetString(final Context context, final String paramName) {
        String val = MobileServices.RemoteConfig_GetString(context, paramName);

        /* If the RemoteConfig value is valid, just return it, otherwise get it from appconfig.xml */
        if ("".equals(val)) {
            MyLog.d("RemoteConfig", "Get String " + paramName + " getting from appconfig xml");
            int resId = context.getResources().getIdentifier("RemoteConfigDefault_" + paramName, "string", context.getPackageName());
            val = context.getString(resId);
        }

        MyLog.d("RemoteConfig", "Get String " + paramName + ": " + val);
        return val;
    }

    /**
     * Clears the WebView cache (disk files included), its history and all cookies, then records
     * the time so the period in checkCacheNeedsToBeCleared restarts. The work runs 200 ms later
     * through a Handler on the calling thread's Looper, so that thread must have one.
     */
    public static void WVCacheCookiesDelete(final SharedPreferences sharedPreferences, final Context context, final WebView wv) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wv.clearCache(true);
                wv.clearHistory();

                // From API 21, CookieManager removes and flushes directly; older versions need
                // CookieSyncManager started around the removal and synced afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                } else {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
                sharedPreferences.edit().putLong("lastDBDeleteTime", System.currentTimeMillis()).apply();
            }
        }, 200);
    }

    /**
     * Renders a Bundle as Bundle[key=value, ...], or as Bundle[null]. Arrays go through
     * Arrays.toString so their contents print, and nested Bundles recurse, e.g. Bundle[a=[1, 2],
     * b=Bundle[c=x]].
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder string = new StringBuilder("Bundle[");
        if (bundle == null) {
            string.append("null");
        } else {
            boolean firstItem = true;
            for (String key : bundle.keySet()) {
                if (!firstItem) string.append(", ");
                string.append(key).append('=');
                Object item = bundle.get(key);
                if (item instanceof int[]) {
                    string.append(Arrays.toString((int[]) item));
                } else if (item instanceof byte[]) {
                    string.append(Arrays.toString((byte[]) item));
                } else if (item instanceof boolean[]) {
                    string.append(Arrays.toString((boolean[]) item));
                } else if (item instanceof short[]) {
                    string.append(Arrays.toString((short[]) item));
                } else if (item instanceof long[]) {
                    string.append(Arrays.toString((long[]) item));
                } else if (item instanceof float[]) {
                    string.append(Arrays.toString((float[]) item));
                } else if (item instanceof double[]) {
                    string.append(Arrays.toString((double[]) item));
                } else if (item instanceof String[]) {
                    string.append(Arrays.toString((String[]) item));
                } else if (item instanceof CharSequence[]) {
                    string.append(Arrays.toString((CharSequence[]) item));
                } else if (item instanceof Parcelable[]) {
                    string.append(Arrays.toString((Parcelable[]) item));
                } else if (item instanceof Bundle) {
                    string.append(bundleToString((Bundle) item));
                } else {
                    string.append(item);
                }
                firstItem = false;
            }
        }
        string.append("]");
        return string.toString();
    }

    public static void checkCacheNeedsToBeCleared(SharedPreferences sharedPreferences, Context context, WebView wv) {
        // WVCacheClean holds the period in days as a string and defaults to "3". A value of "0"
        // turns clearing off, and a non-numeric value makes parseInt throw NumberFormatException.
        String periodPref = sharedPreferences.getString("WVCacheClean", "3");
        if (periodPref == null) periodPref = "3";
        int period = Integer.parseInt(periodPref);
        if (period == 0) return; // Clean not required

        /* Check if cache clean is required */
        long lastDBDeleteTime = sharedPreferences.getLong("lastDBDeleteTime", 0);
        // No recorded time yet, so the first call only starts the clock and clears nothing.
        if (lastDBDeleteTime == 0) {
            sharedPreferences.edit().putLong("lastDBDeleteTime", System.currentTimeMillis()).apply();
        } else {
            // Clears once more than period days have passed; period 3 gives 259,200,000 ms. The
            // long literals keep the product from overflowing int.
            if (lastDBDeleteTime + 24L * 60L * 60L * 1000L * period < System.currentTimeMillis()) {
                WVCacheCookiesDelete(sharedPreferences, context, wv);
            }
        }
    }

    /**
     * Deletes entries in the internal cache directory last modified more than days days ago; the
     * deletion count is discarded.
     */
    public static void clearCache(Context context, final int days) {
        File dir = context.getCacheDir();
        clearCacheFolder(dir, days);
    }

    /**
     * Walks dir depth-first and deletes each entry older than days days, returning how many
     * deletions succeeded. Subdirectories are walked before their own age is checked, and a
     * directory counts only if File.delete succeeds on it. Any exception ends the walk and returns
     * the count so far; a null or non-directory dir gives 0.
     */
    public static int clearCacheFolder(File dir, int days) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                File[] filesList = dir.listFiles();
                if (filesList == null) return deletedFiles;
                for (File aFilesList : filesList) {
                    if (aFilesList.isDirectory())
                        deletedFiles += clearCacheFolder(aFilesList, days);
                    // The age limit is computed in long, e.g. 7 days is 604,800,000 ms before now.
                    // Because && short-circuits, delete runs only when the age test passes.
                    if (aFilesList.lastModified() < new Date().getTime() - days * 86400000L && aFilesList.delete())
                        deletedFiles++;
                }
            } catch (Exception ignored) {
            }
        }

        return deletedFiles;
    }

    /**
     * copyOf keeps a's runtime component type, so the result has that type. Copying b fails with
     * ArrayStoreException if b's elements do not fit it.
     */
    public static <T> T[] concat(T[] a, T[] b) {
        final T[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Resolves the attribute through the theme, following references, and returns the raw data
     * word, which for a colour is its ARGB value.
     */
    public static int getColorFromAttribute(Context ctx, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ctx.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Only URLs on the hosts listed below get a width. The first "$" is replaced by the width and
     * a slash, so a$b with width 300 becomes a300/b. A URL without "$" has "&size=" and the width
     * appended.
     */
    public static String getImageUrl(String imgUrl, int imgWidth) {
        String newUrl = imgUrl;
        if (imgUrl.contains(".nyb.netdna-cdn.com") || imgUrl.contains(".netdna-ssl.com") ||
                imgUrl.contains(".appspot.com") ||
                imgUrl.contains(".r.worldssl.net") ||
                imgUrl.contains("r.cdnsun.net")) {
            if (imgUrl.contains("$")) {
                int a = imgUrl.indexOf("$");
                newUrl = imgUrl.substring(0, a);
                newUrl += imgWidth + "/" + imgUrl.substring(a + 1);
            } else {
                newUrl += "&size=" + imgWidth;
            }
        }
        return newUrl;
    }


    /**
     * Returns 0 for attribute 0, and throws Resources.NotFoundException when the activity's theme
     * cannot resolve the attribute.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedValue = new TypedValue();
        if (!activity.getTheme().resolveAttribute(attr, typedValue, true))
            throw new Resources.NotFoundException();
        return typedValue.resourceId;
    }

    public static String getURL(Context context, String url) throws IOException {
        return getURL(context, url, 5000L);
    }

    /**
     * Runs a GET through the Globals client, timed by Firebase Performance, and returns the body
     * as text whatever the status code. Because gzip is requested by hand, OkHttp does not
     * decompress transparently, so the stream is unwrapped here when Content-Encoding says gzip.
     */
    @SuppressWarnings("SameParameterValue")
    public static String getURL(Context context, String url, long timeout) throws IOException {

        Response response = FirebasePerfOkHttpClient.execute(Globals.getInstance().getHttpclient(context, timeout).newCall(
                new Request.Builder().addHeader("Accept-Encoding", "gzip").url(url).build()));
        String encoding = response.header("Content-Encoding");
        InputStream inputStream = response.body().byteStream();
        if ((encoding != null) && encoding.equalsIgnoreCase("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
        }
        // Reads 1024 chars at a time; read returns -1 at end of stream, which ends the loop, and a
        // count of 0 appends nothing.
        StringBuilder builder = new StringBuilder(16 * 1024);
        char[] chars = new char[1024];
        Reader reader;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            } else {
                reader = new InputStreamReader(inputStream);
            }

            int count;
            do {
                count = reader.read(chars, 0, chars.length);
                if (count > 0) builder.append(chars, 0, count);
            } while (count >= 0);
        } finally {
            response.body().close();
        }
        return builder.toString();
    }

    /**
     * Null for a null intent; otherwise the intent's toString followed by its extras as rendered
     * by bundleToString.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) {
            return null;
        }

        return intent.toString() + " " + bundleToString(intent.getExtras());
    }

    /**
     * Returns true when a whitelist entry equals countryCode_package_name or the bare
     * package_name, ignoring case. With countryCode IT and package a.b, either "IT_a.b" or "a.b"
     * matches. A blacklist entry equal to countryCode also returns true. Entries are not trimmed,
     * and null or empty lists are skipped.
     */
    public static boolean isAppPromotionEnabled(final String package_name, final String countryCode, final String whiteList, final String blackList) {
        final String keyCountry = countryCode + "_" + package_name;

        if ((whiteList != null) && (!whiteList.isEmpty())) {
            String[] whitelistedCountries = whiteList.split(",");

            for (String country : whitelistedCountries) {
                if ((keyCountry.equalsIgnoreCase(country)) ||
                        (package_name.equalsIgnoreCase(country))) {
                    return true;
                }
            }
        }

        if ((blackList != null) && (!blackList.isEmpty())) {
            String[] blacklistedCountries = blackList.split(",");

            for (String country : blacklistedCountries) {
                if (country.equalsIgnoreCase(countryCode)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when no network is active; this does not test whether that network reaches the
     * internet.
     */
    public static boolean isNetworkUnavailable(final Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return null == connectivity.getActiveNetworkInfo();
    }

    /**
     * The message/rfc822 type targets e-mail apps. EXTRA_EMAIL and EXTRA_CC take String arrays, so
     * a null cc still gives a one-element array.
     */
    public static Intent newEmailIntent(String str_to, String str_subject, String str_message, String cc) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{str_to});
        intent.putExtra(Intent.EXTRA_TEXT, str_message);
        intent.putExtra(Intent.EXTRA_SUBJECT, str_subject);
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Null in, null out; NewsItem fields not copied here keep whatever the constructor gives them.
     */
    public static NewsItem newsItemFromReadItemModel(final ReadItemModel readItemModel) {
        if (readItemModel == null) {
            return null;
        }
        NewsItem news = new NewsItem();
        news.newsfeed = readItemModel.Feed;
        news.mlink = readItemModel.murl;
        news.date = readItemModel.PubDate;
        news.img = readItemModel.Img;
        news.link = readItemModel.url;
        news.title = readItemModel.Title;
        return news;
    }

    /**
     * Starts the app if it is installed; otherwise opens its store page, through market: when the
     * store app exists and through the web page otherwise. The referrer's = and & are
     * percent-encoded so they stay inside one parameter.
     */
    public static void openAppStoreLink(final Context context, final String packagename) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (null == intent) {
            intent = new Intent(Intent.ACTION_VIEW);

            String uri;
            try {
                // Used only as a presence test: the lookup throws when the store app is missing.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                uri = "market://details?id=" + packagename;
            } catch (Exception e) {
                uri = "https://play.google.com/store/apps/details?id=" + packagename;
            }
            uri += "&referrer=utm_medium%3DinappCross%26utm_source%3D" + context.getString(R.string.app_name);

            intent.setData(Uri.parse(uri));
        }
        context.startActivity(intent);
    }

    /**
     * With no activity for ACTION_VIEW, startActivity throws ActivityNotFoundException.
     */
    public static void openExternalUrl(Context ctx, String url) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
        linkIntent.setData(Uri.parse(url));
        ctx.startActivity(linkIntent);
    }

    /**
     * Sends params as a form POST, joined in the map's iteration order as k=v&k=v without
     * URL-encoding; {a=1, b=2} gives a=1&b=2. A malformed URL becomes IllegalArgumentException.
     */
    public static void post(String urlStr, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + urlStr);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        MyLog.i("UTILS", "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Sets Content-Length to the exact body size, so the body is not chunked; writing a
            // different number of bytes fails.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty
                    ("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than exactly 200, including 201 or 204, is thrown as a failure.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens a chooser for a feedback e-mail. When enableLogCatinSupportEmail is true, it attaches
     * a logcat dump from the external cache dir, gzipped when compression succeeds and plain
     * otherwise. The attachment is shared through the package name + ".provider" FileProvider with
     * read access granted.
     */
    public static void sendFeedbackEmail(Context ctx) {
        File unzippedLogFile = null;
        boolean logcatEnabled = false;
        try {
            // A missing flag resource counts as false.
            logcatEnabled = ctx.getResources().getBoolean(R.bool.enableLogCatinSupportEmail);
        } catch (Exception e) {
        }
        if (logcatEnabled) {
            unzippedLogFile = new File(ctx.getExternalCacheDir().getAbsolutePath(), "logcat.txt");
            try {
                // -d dumps the current buffer and exits, and -f names the output file; waitFor
                // blocks until the dump is written.
                Runtime.getRuntime().exec("logcat -d -f" + unzippedLogFile.getAbsolutePath()).waitFor();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            File zippedLogFile = new File(ctx.getExternalCacheDir().getAbsolutePath(), "logcat.txt.gz");
            byte[] buffer = new byte[1024];
            try {
                GZIPOutputStream gzos =
                        new GZIPOutputStream(new FileOutputStream(zippedLogFile));
                FileInputStream in =
                        new FileInputStream(unzippedLogFile);
                int len;
                while ((len = in.read(buffer)) > 0) {
                    gzos.write(buffer, 0, len);
                }
                in.close();
                gzos.finish();
                gzos.close();
                unzippedLogFile = zippedLogFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // If the package lookup fails, the intent simply has no subject.
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contact form for " + ctx.getString(pi.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (logcatEnabled) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", unzippedLogFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Sends an event with an empty payload only when that analytics service is enabled.
        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventData = new JSONObject();
            try {
                MobileServices.sendAmplitudeEvent("feedback:clicked", eventData);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        Intent shortcut_intent;
        // A chooser with an IntentSender needs API 22, and it broadcasts feedback:sent once a
        // target is picked. FLAG_IMMUTABLE exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            shortcut_intent = new Intent("it.lannorio.share.SHARE_ACTION");
            shortcut_intent.putExtra("eventName", "feedback:sent");

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(ctx, 0, shortcut_intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(ctx, 0, shortcut_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            shortcut_intent = Intent.createChooser(intent, ctx.getString(R.string.mail_sender_list_title), pendingIntent.getIntentSender());
        } else {
            shortcut_intent = Intent.createChooser(intent, ctx.getString(R.string.mail_sender_list_title));
        }

        ctx.startActivity(shortcut_intent);
    }

    /**
     * Passes the NewsItem's fields on one by one; the item must not be null.
     */
    public static void sendStats(Context ctx, String action, NewsItem newsItem) {
        sendStats(ctx, action, newsItem.link, newsItem.img, newsItem.mlink, newsItem.newsfeed, newsItem.nfname, newsItem.title, newsItem.date);
    }

    /**
     * A null date becomes 0, which the final overload treats as no date.
     */
    public static void sendStats(Context ctx, String action, String target, String img, String mlink, String newsfeed, String nfname, CharSequence title, Date date) {
        long timestamp = 0;
        if (date != null) timestamp = date.getTime();
        sendStats(ctx, action, target, img, mlink, newsfeed, nfname, title, timestamp);
    }

    /**
     * Posts one event as JSON to statsUrl + "/as", sending nothing unless the URL exists and
     * starts with http. Optional fields go in only when non-null, and date only when positive. A
     * non-empty stored push token adds token and src.
     */
    public static void sendStats(final Context ctx, final String action, final String target, final String img, final String mlink, String newsfeed, String nfname, final CharSequence title, final long timestamp) {
        String statsUrl = Globals.getInstance().getStatsUrl();
        if (statsUrl == null) {
            return;
        }
        if (!statsUrl.startsWith("http")) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("link", target);
            json.put("app", ctx.getPackageName());
            if (img != null) json.put("img", img);
            if (mlink != null) json.put("mlink", mlink);
            if (newsfeed != null) json.put("newsfeed", newsfeed);
            if (nfname != null) json.put("nfname", nfname);
            if (title != null) json.put("title", title);
            if (timestamp > 0) json.put("date", timestamp);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
            String token = sharedPreferences.getString("PUSH_token", null);
            if ((token != null) && (!token.isEmpty())) {
                json.put("token", token);

                json.put("src", "FCM");
            }

            final Request.Builder builder = new Request.Builder();
            builder.url(statsUrl + "/as").post(ApiUtils.RequestBodyCreate(json.toString(), JSON));

            // Fire-and-forget: failures and responses are ignored; a response is only closed.
            FirebasePerfOkHttpClient.enqueue(Globals.getInstance().getHttpclient(ctx).newCall(builder.build()),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Closing the response releases its connection to the client's pool.
                            response.close();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
