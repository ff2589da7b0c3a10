/*
 * Picks and posts a single "popular article" notification and keeps the periodic work and push
 * registration that trigger it in place. ensureNotificationJob cancels the tagged periodic work
 * and then either registers a push token or enqueues a new periodic NotificationJob. The worker
 * path calls the three-argument sendNotification, which fetches scored articles from the stats
 * server through getScoredPlaces. It filters out links already read or already notified and hands
 * the first remaining article to the other sendNotification, which builds and posts the Android
 * notification. The default shared preferences hold the notification setting, the enabled feeds
 * and the last push registration state.
 */
package it.lannorio.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.work.ListenableWorker;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.lannorio.DataBase.NotifiedItemManager;
import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.feedsettings.FeedSettings;
import it.lannorio.globals.Globals;
import it.lannorio.interfaces.GetTokenCallback;
import it.lannorio.jobs.NotificationJob;
import it.lannorio.models.NewsItem;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;
import it.lannorio.services.NotificationCancelService;
import it.lannorio.utils.MyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import androidx.work.PeriodicWorkRequest;
import androidx.core.content.ContextCompat;
import androidx.work.NetworkType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.google.gson.JsonParseException;
import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;
import okhttp3.Call;
import androidx.work.Constraints;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Notifications
{
    /**
     * Enqueues the periodic NotificationJob with a one-hour flex window and only runs it on a
     * connected network. Nothing is enqueued when the enableNotifications resource is false or the
     * frequency is negative. Frequencies of 4, 8, 12, 24 or 48 are used as hours as given. Any
     * other non-negative value, for example 0 or 6, falls back to 24 hours. The "NotificationJob"
     * tag is what ensureNotificationJob cancels, so both places must use the same tag.
     */
    public static void setupWorkmanagerJob(Context context, int notificationFrequency) {
        final Constraints contraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        if (context.getResources().getBoolean(R.bool.enableNotifications) && notificationFrequency >= 0) {
            if (notificationFrequency == 4 ||
                    notificationFrequency == 8 ||
                    notificationFrequency == 12 ||
                    notificationFrequency == 24 ||
                    notificationFrequency == 48) {
                WorkManager.getInstance(context).enqueue(new PeriodicWorkRequest.Builder(NotificationJob.class,
                        notificationFrequency, TimeUnit.HOURS,
                        1, TimeUnit.HOURS).setConstraints(contraints).addTag("NotificationJob").build());
            } else {
                WorkManager.getInstance(context).enqueue(new PeriodicWorkRequest.Builder(NotificationJob.class,
                        24, TimeUnit.HOURS,
                        1, TimeUnit.HOURS).setConstraints(contraints).addTag("NotificationJob").build());
            }
        }
    }

    /**
     * Re-registers the push token only when something the server holds may be stale: the token
     * changed, the notification setting changed, or the time of day moved by more than 75 minutes.
     * Example: a registration stored at 08:00 (480) and a check at 09:30 (570) differ by 90, so it
     * re-registers. A check at 09:00 (540) differs by 60 and does not. Time of day is counted in
     * minutes since midnight, so 23:50 and 00:10 count as 1420 minutes apart.
     */
    public static  void checkAndRegisterToken(final Context context, final String token, final int not) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Calendar currentTime=Calendar.getInstance();
        int myTimeOfDay = currentTime.get(Calendar.HOUR_OF_DAY)*60+currentTime.get(Calendar.MINUTE);
        String oldToken=prefs.getString(Tokens.PUSH_TOKEN, null);
        if (!token.equals(oldToken) || prefs.getInt("PUSH_not", -2) != not ||
                Math.abs(prefs.getInt("PUSH_time_of_day",-200)-myTimeOfDay)>75){
            Tokens.registerToken(context,"FCM", token, not, oldToken,myTimeOfDay, prefs);
        }
    }
    
    /**
     * Cancels the tagged periodic work before deciding the delivery path. When a push URL is
     * configured and a non-empty token arrives, only token registration happens and no periodic
     * job is enqueued. An empty token does nothing at all. The periodic job is set up again only
     * when no push URL is configured or the token request fails.
     */
    public static void ensureNotificationJob(final Context mContext) {
        final int not = Notifications.getNot(mContext);
        WorkManager.getInstance(mContext).cancelAllWorkByTag("NotificationJob");

        final Globals g = Globals.getInstance();
        MobileServices ms = MobileServices.getInstance(mContext);
        if (g.getPushUrl()!=null) {
            ms.PushGetToken(mContext, new GetTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    if (!"".equals(token)) {
                        Notifications.checkAndRegisterToken(mContext, token, not);
                    }
                }
                
                @Override
                public void onFailure() {
                    setupWorkmanagerJob(mContext, not);
                }
            });
            
        } else {
            setupWorkmanagerJob(mContext, not);
        }
    }
    
    /**
     * Reads the "NotificationSetting" preference, which is stored as a string. Both a missing
     * value and a value that is not an integer give 0.
     */
    public static int getNot(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        int not = 0;
        
        try {
            String x = prefs.getString("NotificationSetting", "0");
            if (x != null)
                not = Integer.parseInt(x);
        } catch (NumberFormatException e) {
        }
        
        return (not);
    }
    
    /**
     * Asks the stats server for scored articles covering the comma-separated feed keys in feedlist
     * and returns one NewsItemScored per JSON object that has a "score". Missing inputs, a stats
     * URL that does not start with "http", an IOException or malformed JSON all give an empty
     * list, or whatever was collected before a parse error. The call is synchronous, so it must
     * run off the main thread.
     */
    public static ArrayList<NewsItemScored> getScoredPlaces(final Context context, final OkHttpClient client, final FeedSettings fs, final String feedlist, long now) {
        ArrayList<NewsItemScored> scoredPlaces = new ArrayList<>();
        if (client == null || fs == null ||fs.feedData==null || feedlist == null )
            return scoredPlaces;


        Globals g = Globals.getInstance();
        // Loads the remote config values first so that getStatsUrl below reflects them.
        g.getVariablesFromRemoteConf(context);

        String statUrl = g.getStatsUrl();
        if (statUrl == null || !statUrl.startsWith("http")) {
            MyLog.d("getScoredPlaces", "Wrong address received from config " + statUrl);
            return (scoredPlaces);
        }
        StringBuilder sb =new StringBuilder(statUrl + "/pa?app="+context.getPackageName());
        String[] enabled_feeds_split = feedlist.split(",");
        String url;
        // Feed keys with no entry in feedData, or whose second element is null or empty, add no
        // "&f=" parameter. If every key is skipped, the request carries only the app name.
        for (String value:enabled_feeds_split) {
            String[] fd = fs.feedData.get(value);
            if (fd != null) {
                String f=fd[1];
                String s=null;
                if (f!= null && !f.isEmpty()){
                    // For proxy-style addresses the real feed is taken from the "url" query
                    // parameter. Failing that, it is taken from the text after "feedapp?url=",
                    // where pos+12 skips the 12 characters of that marker. Any other address, or a
                    // failed extraction, leaves s null, so the whole string is sent.
                    if (f.startsWith("http") || f.startsWith("/feedapp")){
                        UrlQuerySanitizer sanitizedUrl = new UrlQuerySanitizer(f);
                        if (sanitizedUrl.hasParameter("url")) {
                            s = sanitizedUrl.getValue("url");
                        } else
                        {
                            int pos=f.indexOf("feedapp?url=");
                            if (pos>0){
                                s=f.substring(pos+12);
                            }
                        }
                    }
                    if (s==null) s=f;
                    try {
                        // Each feed address is URL-encoded so that its own "&" or "?" does not
                        // split the stats query. The single-argument encode is only a fallback if
                        // UTF-8 were reported as unsupported.
                        sb.append("&f="+ URLEncoder.encode(s, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        sb.append("&f="+ URLEncoder.encode(s));
                    }
                }
            }
        }
        url=sb.toString();
        MyLog.d("NotificationJob","getScoredPlaces Url " + url);

        Request request = new Request.Builder().url(url).build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            ResponseBody responseBody;
            if (response != null) {
                responseBody = response.body();
                if (responseBody != null) {
                    try {
                        String body = responseBody.string();
                        responseBody.close();
                        JSONArray jsonArray = new JSONArray(body);
                        JSONObject jobj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jobj = jsonArray.getJSONObject(i);
                            if (jobj.has("date")) {
                                long d = jobj.getLong("date");
                                if (d < now)
                                    now = d;
                            }
                            if (jobj.has("score")) {
                                scoredPlaces.add(new NewsItemScored(feedlist, jobj.getInt("score"), jobj));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (scoredPlaces);
    }


    /**
     * Records the item as notified before building anything, so the worker will not pick the same
     * link again even if posting fails later. The tap intent opens the reader activity with the
     * article extras. The delete intent tells NotificationCancelService that the user dismissed
     * it.
     */
    public static void sendNotification(final Context context, final NewsItem newsItem, final long timestamp) {
        // Save notification Item
        NotifiedItemManager.getInstance().saveNotifiedItem(newsItem);
        MyLog.d_always("NotificationJob","sendNotification " + newsItem.link);
        Intent intent = new Intent(context, LannorioRssReaderActivity.class);
        // Using the link as the action makes intents for different articles differ under
        // Intent.filterEquals. Otherwise a pending intent with the same request code could be
        // reused with another article's extras.
        intent.setAction(newsItem.link);
        intent.putExtra("link", newsItem.link);
        intent.putExtra("title", newsItem.title);
        intent.putExtra("newsfeed", newsItem.newsfeed);
        intent.putExtra("ts", timestamp);

        if (newsItem.nfname!= null && !newsItem.nfname.isEmpty())
            intent.putExtra("nfname", newsItem.nfname);

        if (newsItem.mlink != null)
            intent.putExtra("mlink", newsItem.mlink);
        intent.putExtra("SOURCE","notification");
        PendingIntent pendingIntent = null, pendingIntentCancel;

        // FLAG_ONE_SHOT lets each pending intent fire once. FLAG_IMMUTABLE is added only on API 23
        // and up, where that flag exists.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE |
                    PendingIntent.FLAG_ONE_SHOT;
        }

        // The request code and the notification id are the timestamp cast to int, which keeps only
        // the low 32 bits of the long. Two calls with the same timestamp share a request code and
        // a notification id, so the later one replaces the earlier.
        pendingIntent = PendingIntent.getActivity(context, (int) timestamp, intent, flags);

        intent = new Intent(context, NotificationCancelService.class);
        // The cancel intent always uses request code 0, so the per-timestamp action is what keeps
        // one notification's delete intent apart from another's.
        intent.setAction("Cancel: " + timestamp);
        intent.putExtra("title", newsItem.title);
        intent.putExtra("link", newsItem.link);
        intent.putExtra("newsfeed", newsItem.newsfeed);
        if (newsItem.nfname!= null && !newsItem.nfname.isEmpty())
            intent.putExtra("nfname", newsItem.nfname);
        pendingIntentCancel = PendingIntent.getService(context, 0, intent, flags);

        // Sets an ID for the notification, so it can be updated
        int mNotificationId = (int) timestamp;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationJob.createNotificationChannel(context);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A stored value above -1 is passed to ContextCompat.getColor as a color resource id.
        // Without one, the theme's colorPrimaryDark resource is used, or lightColorPrimary if the
        // theme does not define it.
        int bg_color = prefs.getInt("ThemePrimaryDarkColor", -1);
        if (bg_color <= -1) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            if (theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)) {
                bg_color = typedValue.resourceId;
            } else {
                bg_color = R.color.lightColorPrimary;
            }
        }
        // A non-empty nfname becomes the notification title and the article title goes into the
        // body. Otherwise the article title fills both.
        String contentTitle;
        if (newsItem.nfname != null && !newsItem.nfname.isEmpty())
            contentTitle = newsItem.nfname;
        else
            contentTitle = newsItem.title.toString();

            // The builder is effectively final, so the image callbacks below can finish
            // configuring it and post it later on OkHttp's thread.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "popular_article").setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(contentTitle).setContentText(newsItem.title).setAutoCancel(true)
                            .setContentIntent(pendingIntent).setDeleteIntent(pendingIntentCancel).setColor(ContextCompat.getColor(context, bg_color));

        final String finalContentTitle = contentTitle;
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         if (mNotifyMgr == null) {
            MyLog.d("Notification", "Notify Manager is null");
        }
        else {
            // Only http and https image addresses trigger a download. Anything else goes straight
            // to the launcher-icon and big-text path at the end.
            if (newsItem.img!=null && (newsItem.img.startsWith("http://") || newsItem.img.startsWith("https://"))) {
                Request request = null;
                try {
                    request = new Request.Builder()
                            .url(newsItem.img)
                            .build();
                } catch (Exception e) {
                    MyLog.e("Notifications", "Img url error ", e);
                }

                if (request != null) {
                    Globals globals = Globals.getInstance();
                        // The download uses a copy of the shared client with a 3-second connect
                        // timeout, so a slow image host does not hold up the notification for
                        // long. The notification is posted from whichever callback runs.
                        FirebasePerfOkHttpClient.enqueue(globals.getHttpclient(context).newBuilder()
                                        .connectTimeout(3, TimeUnit.SECONDS)
                                        .build().newCall(request),
                                new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        try {
                                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                                        } catch (Exception se) {
                                            MyLog.d_always("Catched excp", se.toString());
                                        }
                                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(finalContentTitle).bigText(newsItem.title));
                                        mNotifyMgr.notify(mNotificationId, mBuilder.build());
                                        if (MobileServices.isAmplitudeEnabled()) {
                                            JSONObject eventProperties = new JSONObject();
                                            try {
                                                eventProperties.put("notification", newsItem.title);
                                                MobileServices.sendAmplitudeEvent("notification:shown", eventProperties, true);
                                            } catch (NullPointerException | JSONException npe) {
                                                npe.printStackTrace();
                                            }

                                        }
                                    }


                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        ResponseBody responseBody = response.body();
                                        Bitmap bm = null;
                                        // A successful response shows the image as both the large
                                        // icon and the big picture. bigLargeIcon(null) hides the
                                        // large icon while the notification is expanded. If
                                        // decoding gives no bitmap, the big-picture style is still
                                        // set but has no picture.
                                        if (response.isSuccessful() && responseBody != null) {
                                            try {
                                                bm = BitmapFactory.decodeStream(responseBody.byteStream());
                                                mBuilder.setLargeIcon(bm);
                                            } catch (Exception e) {
                                                MyLog.d_always("Catched excp", e.toString());
                                            }
                                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                                            if (bm != null)
                                                bigPictureStyle = bigPictureStyle.bigPicture(bm);
                                            
                                            bigPictureStyle = bigPictureStyle.bigLargeIcon(null).setBigContentTitle(finalContentTitle);
                                            mBuilder.setStyle(bigPictureStyle);
                                        } else {
                                            try {
                                                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                                            } catch (Exception e) {
                                                MyLog.d_always("Catched excp", e.toString());
                                            }
                                            mBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(finalContentTitle).bigText(newsItem.title));
                                        }
                                    response.close();
                                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                                    if (MobileServices.isAmplitudeEnabled()) {
                                        JSONObject eventProperties = new JSONObject();
                                        try {
                                            eventProperties.put("notification", newsItem.title);
                                            MobileServices.sendAmplitudeEvent("notification:shown", eventProperties, true);
                                        } catch (NullPointerException | JSONException npe) {
                                            npe.printStackTrace();
                                        }

                                    }
                                }
                            });
                    // Returning here is needed because posting now belongs to the callbacks.
                    // Falling through would post a second, text-only version under the same id.
                    return;
                }
            }
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(newsItem.title));
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
                if (MobileServices.isAmplitudeEnabled()) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        eventProperties.put("notification", newsItem.title);
                        MobileServices.sendAmplitudeEvent("notification:shown", eventProperties, true);
                    } catch (NullPointerException | JSONException npe) {
                        npe.printStackTrace();
                    }

                }
        }
    }


    /**
     * Runs one notification round for the worker and returns success only when a notification was
     * sent. An exception while handling a candidate ends the round with failure rather than trying
     * the next one.
     */
    static public ListenableWorker.Result sendNotification(final Context context, final OkHttpClient client, long now) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                // Article dates arrive as Unix seconds and are multiplied by 1000 into the
                // milliseconds Date expects. For example, 1000 becomes 1,000,000 ms.
                return new Date(json.getAsJsonPrimitive().getAsLong() * 1000L);
            }
        });
        gsonb.registerTypeAdapter(CharSequence.class, new JsonDeserializer<CharSequence>() {
            @Override
            public CharSequence deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                return json.getAsJsonPrimitive().getAsString();
            }
        });

        Gson gson = gsonb.create();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        String enabledFeeds=prefs.getString("EnabledFEEDS",null);

        FeedSettings fs = new FeedSettings(context);

        // startFrom is in seconds to match the "date" field. The loop below lowers it to the
        // oldest article date, with objects lacking a date keeping the current value, and converts
        // it back to milliseconds for ReadItemManager.
        long startFrom = new Date().getTime() / 1000;
        ArrayList<NewsItemScored> mlocalscoredPlaces = getScoredPlaces(context, client, fs, enabledFeeds, startFrom);

        if (mlocalscoredPlaces.size() > 0) {
            ReadItemManager rim = ReadItemManager.getInstance();
            // The read items are loaded from the oldest scored article on, so that the read check
            // below sees them.
            for (NewsItemScored place : mlocalscoredPlaces) {
                startFrom = Math.min(startFrom, place.nij.optLong("date", startFrom));
            }
            rim.updateOldestTime(new Date(startFrom * 1000));
            NotifiedItemManager nim = NotifiedItemManager.getInstance();
            // The list is sorted with NewsItemScored's natural order before the scan, so that
            // order decides which eligible article wins.
            Collections.sort(mlocalscoredPlaces);

            for (int i = 0; i < mlocalscoredPlaces.size(); i++) {
                JSONObject nij = mlocalscoredPlaces.get(i).nij;
                if (nij.has("link")) {
                    try {
                        String link = nij.getString("link");

                            if (!rim.isRead(link) &&
                                    !nim.isNotified(link)) {


                                // The JSON object is turned back into a string so that Gson, with
                                // the Date and CharSequence adapters above, can map it onto
                                // NewsItem. The worker's now value is passed as the timestamp that
                                // becomes the notification id.
                                NewsItem nip = gson.fromJson(nij.toString(), NewsItem.class);
                                MyLog.d_always("NotificationJob", "Send Notification score "
                                        + mlocalscoredPlaces.get(i).score + " url " + link);
                                Notifications.sendNotification(context, nip, now);
                                return ListenableWorker.Result.success();
                            }
                        } catch(Exception e){
                        e.printStackTrace();
                        return ListenableWorker.Result.failure();
                    }
                }

            }
        }

        // Return failure even when there is no new article.
        return ListenableWorker.Result.failure();
    }
}
