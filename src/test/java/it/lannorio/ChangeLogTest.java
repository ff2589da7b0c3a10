/*
 * Checks which part of the change log dialog the main activity shows at launch, depending on the
 * stored ChangeLogVersion preference: with none stored every version is listed, and with an older
 * one stored only the later versions are. Each test starts from a fresh app through newProcess and
 * reads the dialog's message text through shownLog.
 */
package it.lannorio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

/** The change log at launch: all of it on the first run ever, the news only after an update. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server once for the class, or reuses the one another test class already
        // started.
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Launches the main activity, waits up to five seconds for a dialog carrying the change log
     * title, and returns its message text; looking the dialog up by that title keeps other launch
     * dialogs from being picked.
     */
    private static String shownLog() throws InterruptedException {
        String title = RuntimeEnvironment.getApplication().getString(R.string.navigation_changelog);
        Robolectric.buildActivity(LannorioRssReaderActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AppHost.runUntil(() -> AppHost.shownDialog(title) != null, 5000);
        AlertDialog dialog = (AlertDialog) AppHost.shownDialog(title);
        assertNotNull(dialog);
        // android.R.id.message is the AlertDialog's message view, which holds the log text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theFirstRunEverShowsTheWholeLog() throws Exception {
        String log = shownLog();

        assertTrue(log.contains("3.1.0"));
        assertTrue(log.contains("Favourites and history"));
    }

    @Test
    public void theFirstRunAfterAnUpdateShowsOnlyTheNewVersions() throws Exception {
        // commit rather than apply, so the value is written before the activity reads it at
        // launch; with 3.0.0 stored, the log is expected to keep newer entries and drop the older
        // one checked below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ChangeLogVersion", "3.0.0").commit();

        String log = shownLog();

        assertTrue(log.contains("Dark theme that follows the system"));
        assertFalse(log.contains("Read later, with a counter in the menu"));
    }
}
