/*
 * Drives the feed settings end to end. Each test launches the main activity and opens settings
 * from the drawer through SettingsTest's helper. It then opens one feed screen from the settings
 * list, changes something there and returns to read the main screen's tabs. The return is
 * simulated by pressing back on settings and handing its result code to the main activity as the
 * answer to the intent it started, which is what makes the main activity rebuild its tabs. The
 * fields carry the main activity's controller, the recorded settings request and the settings
 * activity from setUp to the helpers.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import it.lannorio.Country.CountryFeedListActivity;
import it.lannorio.Country.CountrySelectActivity;
import it.lannorio.Preferences.PrefsFragmentActivity;
import it.lannorio.customprefs.CountryPreference;
import it.lannorio.feedsettings.FeedsOrderActivity;
import it.lannorio.interfaces.ItemTouchHelperAdapter;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

/** Feed order, news sources and country, from the settings screen back to the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class FeedSettingsTest {
    private ActivityController<LannorioRssReaderActivity> main;
    /**
     * The start request the main activity made for settings; its intent both builds the settings
     * activity and names the result delivered back in tabsOnReturn.
     */
    private ShadowActivity.IntentForResult openedSettings;
    private PrefsFragmentActivity settings;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void openSettings() throws Exception {
        AppHost.newProcess();
        main = Robolectric.buildActivity(LannorioRssReaderActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        openedSettings = SettingsTest.settingsFromDrawer(main.get());
        settings = Robolectric.buildActivity(PrefsFragmentActivity.class, openedSettings.intent).setup().get();
        // A short timed wait lets the settings fragment and its preferences be created on the main
        // looper before the tests look them up.
        AppHost.runUntil(() -> false, 200);
    }

    /** Taps the feed entry with this title and gives the screen it opens. */
    private <T extends android.app.Activity> T open(int title, Class<T> screen) {
        // The settings fragment is found by the tag PrefFrag; entries of its feeds category are
        // matched by the title they show, not by key.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("PrefFrag");
        PreferenceCategory feeds = fragment.findPreference("pref_key_feeds_category_settings");
        for (int i = 0; i < feeds.getPreferenceCount(); i++) {
            Preference entry = feeds.getPreference(i);
            if (settings.getString(title).equals(String.valueOf(entry.getTitle()))) {
                // The click starts the screen the entry leads to; Robolectric records that start
                // instead of running it.
                entry.performClick();
            }
        }
        // The recorded intent must name the expected class, and it is then used to build and set
        // up that screen as the app would have started it.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private List<String> tabsOnReturn() throws InterruptedException {
        // Back on settings sets its result code; the code is then delivered by hand to the main
        // activity with no data, because the two activities are built separately and nothing else
        // would deliver it.
        settings.onBackPressed();
        shadowOf(main.get()).receiveResult(openedSettings.intent, shadowOf(settings).getResultCode(), null);
        // Gives the main activity time to rebuild its tabs before they are read.
        AppHost.runUntil(() -> false, 300);
        return LaunchTest.tabs(main.get());
    }

    /**
     * First child of the screen's content_frame layout, cast to whatever type the caller expects;
     * each feed screen puts its list there.
     */
    private static <T> T content(android.app.Activity screen) {
        return (T) ((FrameLayout) screen.findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    public void reorderedFeedsReorderTheTabs() throws Exception {
        FeedsOrderActivity order = open(R.string.settings_change_feed_order, FeedsOrderActivity.class);
        // Calls the adapter's move directly, as a drag of row 0 onto row 1 would, instead of
        // simulating the touch gesture.
        RecyclerView list = content(order);
        ((ItemTouchHelperAdapter) list.getAdapter()).onItemMove(0, 1);
        order.finish();

        // World and Technology change places compared with the default tabs that LaunchTest
        // expects, while Most recent stays first.
        assertEquals(List.of("Most recent", "Technology", "World", "Sport"), tabsOnReturn());
    }

    @Test
    public void anAddedSourceGetsItsTabAndNoSourceAtAllIsRefused() throws Exception {
        CountryFeedListActivity sources = open(R.string.settings_add_feeds, CountryFeedListActivity.class);
        RecyclerView list = content(sources);
        // The source list fills after the screen starts, so the test waits up to two seconds for
        // its five rows.
        AppHost.runUntil(() -> list.getChildCount() == 5, 2000);
        // The test expects these three rows to be the active sources, so clicking them leaves
        // none, and back must then show the error toast instead of finishing.
        for (int i = 0; i < 3; i++) {
            ((CheckBox) list.getChildAt(i)).performClick();
        }
        sources.onBackPressed();

        assertFalse(sources.isFinishing());
        assertEquals(sources.getString(R.string.noActiveFeedsError), ShadowToast.getTextOfLatestToast());

        ((CheckBox) list.getChildAt(3)).performClick();
        // With the fourth source checked one source is active, so back now finishes, and only that
        // source, Mondo, gets a tab beside Most recent.
        sources.onBackPressed();

        assertTrue(sources.isFinishing());
        assertEquals(List.of("Most recent", "Mondo"), tabsOnReturn());
    }

    @Test
    public void aChosenCountryGetsItsDefaultFeeds() throws Exception {
        CountrySelectActivity countries = open(R.string.settings_reset_feeds_to_country, CountrySelectActivity.class);
        ListView list = content(countries);
        // Picks row 1 of the country list; the screen answers with result code 10 and the chosen
        // country's name as its Country extra.
        list.performItemClick(null, 1, 1);

        assertEquals(10, shadowOf(countries).getResultCode());
        assertEquals("Italia", shadowOf(countries).getResultIntent().getStringExtra("Country"));
        // The main activity replaces the feeds with that country's defaults, which give the two
        // tabs after Most recent.
        assertEquals(List.of("Most recent", "Mondo", "Tecnologia"), tabsOnReturn());
    }

    @Test
    public void aLanguageIsAddedAndDeletedButNotTheLastOne() throws Exception {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("PrefFrag");
        // The add-language row is found by its title among the screen's top-level preferences.
        ListPreference plus = null;
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference row = fragment.getPreferenceScreen().getPreference(i);
            if (settings.getString(R.string.settings_add_language).equals(String.valueOf(row.getTitle()))) plus = (ListPreference) row;
        }
        // callChangeListener runs the change handling as if each value had been picked, adding
        // en-us and then it, each as a row keyed lang- plus its code.
        plus.callChangeListener("en-us");
        plus.callChangeListener("it");
        // Scrolling to the new row and then waiting lets the list lay it out before its delete
        // button is read.
        fragment.scrollToPreference("lang-it");
        AppHost.runUntil(() -> false, 300);
        CountryPreference italian = fragment.findPreference("lang-it");
        assertEquals("Italia", italian.getTitle());
        // With two languages the Italian row shows its delete button; once it is deleted the
        // Language preference falls back to en-us, and the last row hides its button so the last
        // language can't be removed.
        assertEquals(View.VISIBLE, italian.deleteButton.getVisibility());
        italian.deleteButton.performClick();
        AppHost.runUntil(() -> false, 300);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("en-us", prefs.getString("Language", ""));
        assertNull(fragment.findPreference("lang-it"));
        CountryPreference last = fragment.findPreference("lang-en-us");
        assertEquals(View.GONE, last.deleteButton.getVisibility());
    }
}
