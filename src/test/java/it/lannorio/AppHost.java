/*
 * Gives every Robolectric test class here the same outside world. One local server process is
 * started once per JVM and then reused. The static state that the app's libraries keep between
 * tests is reset before each test. Helpers turn the main looper against real time and find shown
 * dialogs by their text. Tests call startServer from @BeforeClass and newProcess from @Before,
 * then drive activities and wait with runUntil, which is what lets the app's background threads
 * hand their results to the main thread.
 */
package it.lannorio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the app's servers (stubs/server) on this machine,
 * the content providers that Android starts before the app (Robolectric doesn't), and the main
 * looper turning while background work finishes.
 */
public final class AppHost {
    /**
     * Port of the local server; tests build feed and blacklist addresses from it, and serverUp
     * polls it to tell when the process is ready.
     */
    public static final int PORT = 8089;
    /**
     * Folder given to the server for its state; it is emptied only just before a new server
     * process starts, so a fresh process never sees files left by an earlier one.
     */
    public static final File STATE = new File("target/server-state");
    /**
     * The one running server process, or null after stopServer; only the synchronized start and
     * stop methods change it, under the class lock.
     */
    private static Process server;

    private AppHost() {
    }

    /** Starts the servers with an empty state, unless they already run. */
    public static synchronized void startServer() throws IOException, InterruptedException {
        // A live process is reused, so calling this from every test class's @BeforeClass starts
        // the server once per JVM, and its state is not emptied again between classes.
        if (server != null && server.isAlive()) {
            return;
        }
        // listFiles gives null when the folder doesn't exist yet, as on a first run, and the loop
        // then has nothing to delete; only the folder's direct files are removed.
        for (File f : STATE.listFiles() == null ? new File[0] : STATE.listFiles()) {
            f.delete();
        }
        // Runs the server source file with the same JDK that runs the tests, passing the port list
        // and the state folder; output and errors go together into target/server.log.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/NewsServer.java", PORT + ",80", STATE.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // Stops the child process when the JVM exits; each start adds another hook, and a hook
        // that runs after stopServer finds server null and does nothing.
        Runtime.getRuntime().addShutdownHook(new Thread(AppHost::stopServer));
        // Polls the port every 100 ms for at most 300 tries, about 30 seconds; if it never opens,
        // the method still returns without an error.
        for (int i = 0; i < 300 && !serverUp(); i++) {
            Thread.sleep(100);
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            // destroy and then waitFor, so the process has ended before a following startServer
            // checks the port; an interrupt while waiting is passed on by setting the flag again.
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Cleared even when the wait was interrupted, so the next startServer always launches
            // a new process and empties the state.
            server = null;
        }
    }

    private static boolean serverUp() {
        // A plain TCP connect to the loopback address: success means something listens on PORT,
        // and the socket is closed at once.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * What a new process of the app has: the manifest's content providers, which Android starts
     * and Robolectric doesn't, and (since Robolectric keeps static singletons between tests) a
     * WorkManager of this test's application, the Realm files of this test's files folder,
     * which the app opens on a background thread, and the FileProvider's roots in this test's
     * folders.
     */
    public static void newProcess() throws Exception {
        // Every reset below targets the application of the current test, because Robolectric
        // builds a new one for each test while static singletons survive.
        Context context = RuntimeEnvironment.getApplication();
        io.realm.Realm.init(context);
        // Clears the WorkManager and App Startup singletons by reflection, splitting each name at
        // its last dot into class and field, so their next use builds them against this test's
        // application.
        for (String name : new String[]{"androidx.work.impl.WorkManagerImpl.sDefaultInstance",
                "androidx.work.impl.WorkManagerImpl.sDelegatedInstance", "androidx.startup.AppInitializer.sInstance"}) {
            int dot = name.lastIndexOf('.');
            java.lang.reflect.Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps its path roots in a static map; emptying it makes the roots resolve
        // again in this test's folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Reads the providers that the manifest declares, with their meta-data, so each is created
        // with the same ProviderInfo Android would give it.
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers) {
            @SuppressWarnings("unchecked")
            Class<android.content.ContentProvider> type = (Class<android.content.ContentProvider>) Class.forName(info.name);
            // Creates and attaches each provider in manifest order, as Android does before the
            // app's code runs.
            Robolectric.buildContentProvider(type).create(info);
        }
    }

    /** The showing AlertDialog (AppCompat's or the platform's) with the given text, or null. */
    public static android.app.Dialog shownDialog(String text) {
        // Robolectric's list can hold dialogs that were dismissed, which is why each check below
        // also asks isShowing.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // First looks for the text in any TextView of the dialog's window, such as its title,
            // message or a button label.
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
            // The item list of an AlertDialog is searched too, comparing the string form of each
            // adapter item, so a choice that is only a list row still matches; other Dialog types
            // have no list and are skipped.
            android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                    : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView() : null;
            for (int i = 0; dialog.isShowing() && list != null && i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given one; a
     * part of a longer text doesn't match.
     */
    private static boolean contains(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the main looper, its clock going on with the real one, until the condition holds, for
     * at most the given time.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is on the wall clock, while idleFor moves the looper's own clock forward in
        // the same 20 ms steps, so delayed messages come due about when they would on a device.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Runs every main-looper message due within the next 20 ms of looper time, including
            // results posted by background threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Checked after each turn, so even a condition that is already true costs one 20 ms
            // turn; a condition of false just turns the looper for the whole time, which tests use
            // as a timed wait.
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep gives background threads time to run and post their results before
            // the next turn.
            Thread.sleep(20);
        }
        return false;
    }
}
