/*
 * Each test starts AppHost.newProcess and plays a push end to end against the local server started
 * once for the class. othersRead posts read events to the server so that some articles score
 * higher than others. A push is imitated by starting FCMService with an FCM messaging intent, and
 * the test then polls the shadow NotificationManager for the notification the service posts. The
 * app's reports to the server are checked by reading the server's .jsonl files under
 * AppHost.STATE.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.notifications.Notifications;
import it.lannorio.services.NotificationCancelService;

/** Push token, push messages, popular-article notifications and their statistics. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * This link is read 50 times in the popular test, and the tapped notification must then load
     * exactly this URL.
     */
    private static final String POPULAR = "http://localhost:8089/articles/technology/chip-maker-opens-new-plant.html";
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Any server still running from an earlier test class is stopped first, so this class
        // always starts one itself.
        AppHost.stopServer();
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Any failure, including a file the server has not written yet, gives "" rather than an
     * exception, so a poll just sees false until the line arrives.
     */
    private static String records(String file) {
        try {
            return new String(Files.readAllBytes(new File(AppHost.STATE, file).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The file is read again on every call, so runUntil sees lines that are added while it waits.
     */
    private static BooleanSupplier recorded(String file, String text) {
        return () -> records(file).contains(text);
    }

    /** An event as other readers' apps send it to the stats server. */
    private static void othersRead(String link, int times) throws Exception {
        // Each call is one read event, so times sets the link's count on the server: 50 calls
        // outscore 1 call.
        for (int i = 0; i < times; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8089/as").openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                // The link goes into the JSON as it is, so it must hold no quote or backslash.
                out.write(("{\"action\":\"read\",\"link\":\"" + link + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            // A refused post fails the test here rather than later as a wrong notification.
            assertEquals(200, post.getResponseCode());
        }
    }

    /** The app has been opened once, which sets up its feeds, before the push arrives. */
    private Notification pushArrives() throws Exception {
        LaunchTest.visibleRows(Robolectric.buildActivity(LannorioRssReaderActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get());
        return pushArrivesInTheBackground();
    }

    private Notification pushArrivesInTheBackground() throws Exception {
        Bundle message = new Bundle();
        // The extras are those of an FCM message on the popular topic, sent now, whose action is
        // check_popular_art.
        message.putString("from", "/topics/popular");
        message.putLong("google.sent_time", System.currentTimeMillis());
        message.putString("action", "check_popular_art");
        // startCommand(0, 1) passes no flags and start id 1; the service works in the background,
        // which is why the notification is polled for.
        Robolectric.buildService(it.lannorio.FCMService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait allows up to 15 s for the popularity data to be fetched; assertTrue fails the
        // test if no notification appears. Only the first notification is looked at.
        assertTrue(AppHost.runUntil(() -> shadowOf(manager).getAllNotifications().size() > 0, 15000));
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void theTokenIsRegisteredOnceUntilSomethingChanges() throws Exception {
        // The token is stored in the default preferences once registration is done, and the server
        // must then have recorded it.
        assertTrue(AppHost.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(context).contains("PUSH_token"), 10000));
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("PUSH_token", null);
        assertTrue(records("tokens.jsonl").contains(token));

        // A second ensureNotificationJob call, with a second of running time, must not send the
        // unchanged token again.
        Notifications.ensureNotificationJob(context);
        AppHost.runUntil(() -> false, 1000);

        // split treats the token as a regular expression, with -1 keeping trailing empty pieces.
        // The count is pieces minus one, so a file holding the token once splits into two pieces
        // and gives 1.
        assertEquals(1, records("tokens.jsonl").split(token, -1).length - 1);
    }

    @Test
    public void aPushBringsTheBestScoredUnreadArticleWhichOpensAndCounts() throws Exception {
        // Floods has 1 read and the chip article has 50, so the notification must carry the chip
        // article's title.
        othersRead("http://localhost:8089/articles/world/floods-hit-the-river-valley.html", 1);
        othersRead(POPULAR, 50);

        Notification notification = pushArrives();

        assertEquals("Chip maker opens new plant", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // REC is the receipt the app sends once it has shown the notification.
        assertTrue(AppHost.runUntil(recorded("receipts.jsonl", "\"action\":\"REC\""), 5000));

        // The shadow keeps the intent behind the PendingIntent, so starting the activity with it
        // acts as a tap on the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        LannorioRssReaderActivity article = Robolectric.buildActivity(LannorioRssReaderActivity.class, tap).setup().get();
        // Status 1 is the state the activity reaches once an article is open in the WebView; the
        // wait's result is ignored because the URL check below decides the test.
        AppHost.runUntil(() -> article.status == 1, 5000);

        assertEquals(POPULAR, shadowOf(article.wv).getLastLoadedUrl());
        assertTrue(AppHost.runUntil(recorded("stats.jsonl", "\"action\":\"nopen\""), 5000));
    }

    @Test
    public void anArticleReadInAnEarlierSessionIsNotNotified() throws Exception {
        // Only World is enabled, so just the two World articles below can be chosen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("EnabledFEEDS", "World")
                .putBoolean("World", true).commit();
        it.lannorio.models.NewsItem read = new it.lannorio.models.NewsItem();
        read.link = "http://localhost:8089/articles/world/trade-agreement-signed.html";
        read.title = "Trade agreement signed";
        read.date = new java.util.Date(1_765_628_000_000L);
        // Saved as read before the push, so with 20 reads it outscores elections (15) but must be
        // skipped as already read.
        it.lannorio.DataBase.ReadItemManager.getInstance().saveReadItem(read);
        othersRead(read.link, 20);
        othersRead("http://localhost:8089/articles/world/elections-set-for-spring.html", 15);

        // The app is not opened first, so the feeds come only from the preferences set above.
        Notification notification = pushArrivesInTheBackground();

        assertEquals("Elections set for spring", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aDismissedNotificationIsCounted() throws Exception {
        othersRead("http://localhost:8089/articles/sport/marathon-record-falls.html", 10);
        Notification notification = pushArrives();

        // The deleteIntent is what Android fires when the user swipes the notification away;
        // starting NotificationCancelService with it plays that swipe.
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        Robolectric.buildService(NotificationCancelService.class, dismiss).create().startCommand(0, 1);

        assertTrue(AppHost.runUntil(recorded("stats.jsonl", "\"action\":\"ncancel\""), 10000));
    }
}
