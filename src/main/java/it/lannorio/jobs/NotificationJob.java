/*
 * Background task that sends a notification through Notifications.sendNotification. It passes the
 * application context, the shared HTTP client from Globals and a timestamp taken from its input
 * data. Its static helper registers the "popular_article" notification channel with high
 * importance, lights on and vibration off. On Android 8.0 and later that channel must exist before
 * notifications can be posted to it.
 */
package it.lannorio.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import it.lannorio.globals.Globals;
import it.lannorio.newsengine.R;
import it.lannorio.notifications.Notifications;

import java.util.Date;

public class NotificationJob extends Worker {
    public static final String TAG = "NotificationJob";

    public static final boolean ENABLE_FETCH_ARTICLE_FOR_NOTIFICATION = false;
    public static final String NOTIFICATION_CHANNEL_ID = "popular_article";

    private boolean isError = false;
    public NotificationJob(@NonNull Context ctx, @NonNull WorkerParameters params){
        super(ctx, params);
    }

    public static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = context.getString(R.string.notification_channel_name);
        String description = context.getString(R.string.notification_channel_description);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.CYAN);

// Set the vibration pattern. (NOT to make any vibration)
        channel.enableVibration(false);
        // getSystemService can return null, in which case the channel is simply not created.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        androidx.work.Data inData = getInputData();

        // A missing or non-positive "TS" falls back to the current time in milliseconds; for
        // example TS = 0 becomes now, while TS = 5000 is kept as is.
        long mTs = inData.getLong("TS",0L);
        if (mTs <= 0)
            mTs = new Date().getTime();
        // The worker's result, whether success, failure or retry, is whatever sendNotification
        // returns.
        return Notifications.sendNotification(getApplicationContext(), Globals.getInstance().getHttpclient(getApplicationContext()), mTs);
    }
}
