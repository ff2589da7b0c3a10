/*
 * Before each test the main screen is launched in a fresh process and Settings is tapped in its
 * drawer. The intent it started for a result opens PrefsFragmentActivity, and the test waits for
 * that activity's "PrefFrag" fragment. Tests change preferences through choose or straight in
 * SharedPreferences. back then closes the settings and passes their result code to the main screen
 * by hand, and waits for its rows so that the change can be seen.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.material.navigation.NavigationView;

import it.lannorio.Preferences.PrefsFragmentActivity;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

/** The settings screen, opened from the drawer, and what the main screen shows on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<LannorioRssReaderActivity> main;
    /**
     * The intent started for the result is kept so that back can return the settings' result
     * against the same intent.
     */
    private ShadowActivity.IntentForResult opened;
    private ActivityController<PrefsFragmentActivity> settings;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void openSettings() throws Exception {
        AppHost.newProcess();
        main = Robolectric.buildActivity(LannorioRssReaderActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        opened = settingsFromDrawer(main.get());
        settings = Robolectric.buildActivity(PrefsFragmentActivity.class, opened.intent).setup();
        // The fragment is looked up by the tag "PrefFrag" and may be added after setup returns, so
        // its presence is polled for up to 2 s.
        AppHost.runUntil(() -> fragment() != null, 2000);
    }

    /** Taps Settings in the drawer of the loaded main screen; gives the intent that it started. */
    static ShadowActivity.IntentForResult settingsFromDrawer(LannorioRssReaderActivity main) throws InterruptedException {
        LaunchTest.visibleRows(main);
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_settings));
        // If the drawer tap started nothing, this is null, and the setup fails on opened.intent.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private PreferenceFragmentCompat fragment() {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentByTag("PrefFrag");
    }

    private void choose(String key, String value) throws InterruptedException {
        ListPreference preference = fragment().findPreference(key);
        // The value is stored only if the preference's change listener accepts it, as on a real
        // tap, so a refused choice leaves the preference unchanged.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
        AppHost.runUntil(() -> false, 200);
    }

    /** Leaves the settings with Back and hands their result to the main screen. */
    private LannorioRssReaderActivity back() throws InterruptedException {
        settings.get().onBackPressed();
        // Robolectric does not hand the result back to the calling activity, so it is passed here
        // with the settings' result code and no data intent.
        shadowOf(main.get()).receiveResult(opened.intent, shadowOf(settings.get()).getResultCode(), null);
        AppHost.runUntil(() -> false, 500);
        LaunchTest.visibleRows(main.get());
        return main.get();
    }

    @Test
    public void theDarkThemeIsUsedOnReturn() throws Exception {
        // "D" is the dark value of appColorTheme, so the card background attribute must resolve to
        // darkCardBackground.
        choose("appColorTheme", "D");
        LannorioRssReaderActivity shown = back();

        TypedValue card = new TypedValue();
        shown.getTheme().resolveAttribute(R.attr.mytheme_cardBackgroundColor, card, true);
        assertEquals(shown.getColor(R.color.darkCardBackground), card.data);
    }

    @Test
    public void theImagePositionChangesTheRowLayout() throws Exception {
        // With "L", the image must be the first child of the layout inside the card.
        choose("imgPosition", "L");
        LannorioRssReaderActivity shown = back();

        ViewGroup card = (ViewGroup) ((ViewGroup) LaunchTest.visibleList(shown).getChildAt(0).findViewById(R.id.card_view)).getChildAt(0);
        assertTrue(card.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void clearingTheCacheNowIsConfirmedAndRemembered() throws Exception {
        Preference clear = fragment().findPreference("ClearCacheNow");
        clear.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppHost.shownDialog(settings.get().getString(R.string.settings_clear_cache_dialog_title));
        // The time is taken before the click, so any timestamp the confirmation stores must be at
        // least this value.
        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> false, 500);

        long stored = PreferenceManager.getDefaultSharedPreferences(settings.get()).getLong("lastDBDeleteTime", 0);
        assertTrue(stored >= before);
    }

    @Test
    public void theReportedLogIsAttachedSoThatTheMailAppMayReadIt() throws Exception {
        java.util.List<Object> exposedFiles = new java.util.ArrayList<>();
        android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyListener(Runnable::run, exposedFiles::add).build());
        settings.get().sendLog();

        Intent email = shadowOf(settings.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(java.util.List.of(), exposedFiles);
        // Granting read permission on the intent lets the mail app open the attached log.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void contactUsSendsAnEmail() throws Exception {
        // ContactUS must open a chooser around a SENDTO email addressed to the feedback address.
        fragment().findPreference("ContactUS").performClick();

        Intent chooser = shadowOf(settings.get()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("feedback@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aFeedSwitchedOffLosesItsTabAndNoFeedAtAllIsRefused() throws Exception {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.get());
        // With all three feeds off, Back must keep the settings open and show the no-active-feeds
        // toast.
        prefs.edit().putBoolean("World", false).putBoolean("Technology", false).putBoolean("Sport", false).commit();
        settings.get().onBackPressed();

        assertFalse(settings.get().isFinishing());
        assertEquals(settings.get().getString(R.string.noActiveFeedsError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Technology stays off, so after the return its tab must be gone while World stays.
        prefs.edit().putBoolean("World", true).putBoolean("Sport", true).commit();
        LannorioRssReaderActivity shown = back();

        assertFalse(LaunchTest.tabs(shown).contains("Technology"));
        assertTrue(LaunchTest.tabs(shown).contains("World"));
    }
}
