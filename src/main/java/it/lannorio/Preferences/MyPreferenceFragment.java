/*
 * Builds the app's settings screen from several XML preference files and then adds, removes or
 * rewires entries according to boolean resource flags and the feed data held in FeedSettings. The
 * fragment must be hosted by PrefsFragmentActivity, because it writes that host's prefsChanged
 * bitmask and langPref field and calls its bindPreferenceSummaryToValue. Feed-related entries
 * start other screens with request code 5, and onActivityResult shows a confirmation when one of
 * them answers with result code 10. A stored "Language" value, a semicolon-joined list of codes,
 * is shown as one removable row per code plus a row that appends new codes. A separate path dumps
 * the device log, compresses it and hands it to an email chooser.
 */
package it.lannorio.Preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.ads.consent.ConsentForm;
import com.google.android.material.snackbar.Snackbar;

import it.lannorio.Country.CountryFeedListActivity;
import it.lannorio.Country.CountrySelectActivity;
import it.lannorio.MobileServices;
import it.lannorio.customprefs.CountryPreference;
import it.lannorio.feedsettings.FeedSettings;
import it.lannorio.feedsettings.FeedsOrderActivity;
import it.lannorio.globals.Globals;
import it.lannorio.newsengine.R;
import it.lannorio.utils.PnutsGDPR;
import it.lannorio.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferenceFragment extends PreferenceFragmentCompat {

    private ConsentForm form = null;

    /**
     * Only the result code is checked, so any started screen that finishes with 10 triggers the
     * message, whatever request code it was started with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10: the feeds were reset
        if (resultCode == 10) {
            View parentLayout = this.getView();
            // getView() is null once the fragment's view is gone, and Snackbar needs a view to
            // attach to, so no message is shown in that case.
            if (parentLayout != null) {
                // When the result carries a "Country" extra, its name is put into the message;
                // otherwise the generic text without a language is used.
                if (data != null && data.hasExtra("Country")) {
                    Snackbar.make(parentLayout, getString(R.string.settings_reset_feeds_message_done, data.getStringExtra("Country")), Snackbar.LENGTH_SHORT)
                        .show();
                } else {
                    Snackbar.make(parentLayout, getString(R.string.settings_reset_feeds_message_done_no_lang), Snackbar.LENGTH_SHORT)
                        .show();
                }
            }
        }
        // The parent is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Adds the row of one code of "Language" to the screen; the first row is the host's langPref. */
    private void addLanguageRow(PrefsFragmentActivity ctx, String lang, String[] labels, String[] codes) {
        CountryPreference row = new CountryPreference(ctx, false, lang, ctx);
        row.setKey("lang-" + lang);
        row.setIconSpaceReserved(false);
        // The row is not persistent and not selectable, so it neither writes its own value to the
        // shared preferences nor reacts to taps on the row itself.
        row.setPersistent(false);
        row.setSelectable(false);
        // The title comes from the label at the code's index, falling back to the raw code. For
        // example, with codes {"en","it"} and labels {"English","Italiano"}, "it" gives index 1
        // and the title "Italiano", while "xx" gives -1 and the title "xx".
        int index = Arrays.asList(codes).indexOf(lang);
        row.setTitle(index >= 0 ? labels[index] : lang);
        getPreferenceScreen().addPreference(row);
        // Only the first row added while langPref is still null is stored in the host; later rows
        // leave it unchanged.
        if (ctx.langPref == null) ctx.langPref = row;
    }

    /**
     * Entries are added, removed and bound in a fixed order. setPreferencesFromResource replaces
     * the whole screen, so every addPreference call must come after it.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Check if need to use dark mode theme
        final Globals globals = Globals.getInstance();
        // Use getActivity() to return the appropriate subclass
        final PrefsFragmentActivity ctx = (PrefsFragmentActivity) getActivity();
        // The stored dark-mode choice is loaded first, so the theme applied on the next line
        // reflects it.
        globals.loadDarkModeSetting(ctx.getApplicationContext());
        globals.setThemeAccordingToDarkMode(ctx,null);

        // Set the default values defined in the XML files, without reading them again if already
        // done. Both files share one "already done" flag, which the first call sets, so the second
        // reads its file each time; values already stored are kept.
        androidx.preference.PreferenceManager.setDefaultValues(ctx, R.xml.pref_general, false);
        androidx.preference.PreferenceManager.setDefaultValues(ctx, R.xml.pref_local, true);

        // Add 'general' preferences, defined in the XML file
        final int res = R.xml.pref_general;
        // This call sets the root screen; the later addPreferencesFromResource call merges
        // pref_information into this same screen instead of replacing it.
        setPreferencesFromResource(res, rootKey);

        Resources myResources = ctx.getResources();

        /**
         * Show the Ad models
         */
        if(myResources.getBoolean(R.bool.canChangeAdModel)){
            // Entries and values are collected in parallel lists, so the Nth entry always pairs
            // with the Nth value.
            ArrayList<String> adEntries = new ArrayList<>();
            ArrayList<String> adValues = new ArrayList<>();

            // Both arrays are read by position: index 0 is the article model, 1 and 2 the
            // interstitial models, 3 the native model, so each array needs at least four items
            // when all flags are on.
            String[] AdModels = myResources.getStringArray(R.array.AdModels);
            String[] AdModelsValues = myResources.getStringArray(R.array.AdModelsValues);

            // If the ads with articles are enabled
            if(myResources.getBoolean(R.bool.enableAdsWithArticles)){
                // Add the element to the list
                adEntries.add(AdModels[0]);
                adValues.add(AdModelsValues[0]);
            }
            // If the interstitial ads are enabled
            if(myResources.getBoolean(R.bool.enableInterstitial)){
                // We need to add these two options
                adEntries.add(AdModels[1]);
                adValues.add(AdModelsValues[1]);
                adEntries.add(AdModels[2]);
                adValues.add(AdModelsValues[2]);
            }
            // If the native ads are enabled
            if(myResources.getBoolean(R.bool.enableNativeAds)){
                // Add the element to the list
                adEntries.add(AdModels[3]);
                adValues.add(AdModelsValues[3]);
            }

            // If more than one option is available, show the user the possibility to set his/her preferences
            if(adEntries.size() > 1) {
                // The chooser appears only when there is a real choice. For example, interstitial
                // alone gives two entries and shows the list, while articles alone gives one entry
                // and no list.
                ListPreference mListPreference = new ListPreference(ctx);
                mListPreference.setEntries(adEntries.toArray(new String[0]));
                mListPreference.setEntryValues(adValues.toArray(new String[0]));
                // The key "AdModel" is where ListPreference persists the chosen value; the default
                // comes from a string resource and is used when nothing is stored yet.
                mListPreference.setKey("AdModel");
                mListPreference.setTitle(R.string.SettingsAdModel);
                mListPreference.setSummary(R.string.SettingsAdModelDesc);
                mListPreference.setDefaultValue(ctx.getResources().getString(R.string.defaultAdModel));
                mListPreference.setIconSpaceReserved(false);
                getPreferenceScreen().addPreference(mListPreference);
            }
        }

        // Add 'information' preferences
        addPreferencesFromResource(R.xml.pref_information);
        // The cast assumes pref_information defines "pref_key_general_information" as a
        // PreferenceCategory, and the lookups below assume its child keys exist.
        final androidx.preference.PreferenceCategory informationCat=
                (androidx.preference.PreferenceCategory) findPreference("pref_key_general_information");
        final Preference privacySettings = informationCat.findPreference("PrivacySettings");
        // When the consent dialog is enabled, tapping the entry opens the GDPR dialog and sends an
        // analytics event if analytics are on; otherwise the entry is removed from the category.
        if(getResources().getBoolean(R.bool.enableConsentDialog)) {
            privacySettings.setOnPreferenceClickListener( new androidx.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(androidx.preference.Preference preference) {
                    PnutsGDPR gdprForm = PnutsGDPR.getInstance(getActivity());
                    gdprForm.showDialog((AppCompatActivity) getActivity());
                    if(MobileServices.isAmplitudeEnabled()) {
                        JSONObject eventProperties = new JSONObject();
                        try {
                            eventProperties.put("destination", "privacy_settings");
                            MobileServices.sendAmplitudeEvent("settings:about_link_clicked", eventProperties);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        } else {
            informationCat.removePreference(privacySettings);
        }
        // An empty AppWebPage string means there is no site, so the entry is removed instead of
        // getting a listener.
        if(!myResources.getString(R.string.AppWebPage).isEmpty()){
            final Preference siteSettings = informationCat.findPreference("AppWebsite");
            siteSettings.setOnPreferenceClickListener( new androidx.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(androidx.preference.Preference preference) {
                    Utils.openExternalUrl(getActivity(), getString(R.string.AppWebPage));
                    if(MobileServices.isAmplitudeEnabled()) {
                        JSONObject eventProperties = new JSONObject();
                        try {
                            eventProperties.put("destination", "app_web_site");
                            MobileServices.sendAmplitudeEvent("settings:about_link_clicked", eventProperties);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        } else
            informationCat.removePreference(informationCat.findPreference("AppWebsite"));
        // Contact entry: opens the feedback email and reports the tap to analytics when enabled.
        Preference csa = informationCat.findPreference("ContactUS");
        csa.setOnPreferenceClickListener( new androidx.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(androidx.preference.Preference preference) {
                Utils.sendFeedbackEmail(getContext());
                if(MobileServices.isAmplitudeEnabled()) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        eventProperties.put("destination", "contact_us");
                        MobileServices.sendAmplitudeEvent("settings:about_link_clicked", eventProperties);
                    } catch (JSONException | NullPointerException e){
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        // The version name of the installed package becomes the summary of "AppVersion".
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            final Preference appVersion = informationCat.findPreference("AppVersion");
            appVersion.setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be looked up, the entry is removed rather than left without a
            // version.
            informationCat.removePreference(informationCat.findPreference("AppVersion"));
        }

        // Each option is removed when its flag is false, and the whole theme category is removed
        // when both are, so an empty header is never shown.
        final PreferenceCategory mCategory =
                (PreferenceCategory) findPreference("pref_key_theme_settings");
        /**
         If frame border changing is not enabled, don't show the choice in the settings
         */
        if(!myResources.getBoolean(R.bool.canChangeFrameBorder)){
            mCategory.removePreference(findPreference("appTheme"));
        }
        if(!myResources.getBoolean(R.bool.canChangeImgPosition)) {
            mCategory.removePreference(findPreference("imgPosition"));
        }
        if(!myResources.getBoolean(R.bool.canChangeFrameBorder)
            && !myResources.getBoolean(R.bool.canChangeImgPosition)) {
            getPreferenceScreen().removePreference(mCategory);
        }

        final PreferenceCategory feedsCategories = (PreferenceCategory)
                findPreference("pref_key_feeds_category_settings");
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());


        // This entry is always added, before the branch below decides which other feed entries
        // appear.
        Preference changeFeedsOrder = new androidx.preference.Preference(ctx);
        changeFeedsOrder.setIconSpaceReserved(false);
        changeFeedsOrder.setTitle(R.string.settings_change_feed_order);
        changeFeedsOrder.setOnPreferenceClickListener(new androidx.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The bit is ORed into the host's bitmask, so other reasons already recorded there
                // are kept.
                ctx.prefsChanged |= Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
                // Request code 5 is used for every screen started from this fragment; only the
                // result code is read back.
                startActivityForResult(new Intent(ctx, FeedsOrderActivity.class),5);
                return true;
            }
        });

        // mCountries decides which set of feed entries is built: more than one country gives
        // add-source, change-language and the "Language" list, otherwise a single reset entry.
        FeedSettings mSettings = new FeedSettings(ctx);

        feedsCategories.addPreference(changeFeedsOrder);

        // If there are more than one country, add the possibility to choose between them
        if(mSettings.mCountries.size() > 1) {

            //<!-- to allow user to add news sources---->
            Preference addNewsSource = new androidx.preference.Preference(ctx);
            // Opens the feed list per country, marks feeds for reload and logs an "add_site" edit
            // event.
            addNewsSource.setIconSpaceReserved(false);
            addNewsSource.setOnPreferenceClickListener(new androidx.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(androidx.preference.Preference preference) {
                    ctx.prefsChanged |= Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
                    startActivityForResult(new Intent(ctx, CountryFeedListActivity.class),5);
                    if(MobileServices.isAmplitudeEnabled()) {
                        try {
                            JSONObject eventProperties = new JSONObject();
                            eventProperties.put("feature", "add_site");
                            MobileServices.sendAmplitudeEvent("settings:edit", eventProperties);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            addNewsSource.setTitle(R.string.settings_add_feeds);
            //<!-- to allow user to change language or region----->
            Preference changeLanguage = new Preference(ctx);
            changeLanguage.setIconSpaceReserved(false);
            changeLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The reload bit is set before the selection screen starts, so it is recorded
                    // even if the user leaves without a change.
                    ctx.prefsChanged |= Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
                    // Build and send an event when the change of language is done via preferences
                    if (MobileServices.isAmplitudeEnabled()) {
                        try {
                            JSONObject eventProperties = new JSONObject();
                            eventProperties.put("feature", "change_language_or_region");
                            MobileServices.sendAmplitudeEvent("settings:edit", eventProperties);
                        } catch (JSONException | NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                    startActivityForResult(new Intent(ctx, CountrySelectActivity.class),5);
                    return true;
                }
            });
            if(getResources().getBoolean(R.bool.countries_instead_of_languages))
                changeLanguage.setTitle(R.string.settings_reset_feeds_to_country);
            else
                changeLanguage.setTitle(R.string.settings_reset_feeds_to_lang);

            // Both entries go into the feeds category, while the language rows below are added to
            // the root screen.
            feedsCategories.addPreference(addNewsSource);
            feedsCategories.addPreference(changeLanguage);

            // The "Language" list: a row per code, whose delete button removes it through the
            // host, and a plus row whose list adds one.
            final String[] langLabels = myResources.getStringArray(R.array.supportedLanguages);
            // Labels and codes are parallel arrays; addLanguageRow and the plus row both rely on
            // the same index matching in both.
            final String[] langCodes = myResources.getStringArray(R.array.supportedLanguagesValues);
            // Splitting the empty default gives one empty string, which the isEmpty check skips,
            // so no row is built when nothing is stored.
            for (String lang : getPreferenceManager().getSharedPreferences().getString("Language", "").split(";")) {
                if (!lang.isEmpty()) addLanguageRow(ctx, lang, langLabels, langCodes);
            }
            // The plus row is a CountryPreference built with the flag set to true and no code, and
            // its list offers every supported language.
            CountryPreference addLanguage = new CountryPreference(ctx, true, null, ctx);
            addLanguage.setIconSpaceReserved(false);
            addLanguage.setPersistent(false);
            addLanguage.setTitle(R.string.settings_add_language);
            // Preference.DEFAULT_ORDER is Integer.MAX_VALUE, so this order sorts after any
            // preference with a smaller order.
            addLanguage.setOrder(Preference.DEFAULT_ORDER - 1); // below the rows added later
            addLanguage.setEntries(langLabels);
            addLanguage.setEntryValues(langCodes);
            // The new code is appended to the stored string only when it is not already there. For
            // example, "en" plus "it" gives "en;it", while an empty string plus "it" gives "it".
            addLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String languages = getPreferenceManager().getSharedPreferences().getString("Language", "");
                    if (!Arrays.asList(languages.split(";")).contains(newValue)) {
                        // commit() writes synchronously, so the stored string is updated before
                        // the new row is built from it.
                        getPreferenceManager().getSharedPreferences().edit()
                                .putString("Language", languages.isEmpty() ? (String) newValue : languages + ";" + newValue)
                                .commit();
                        addLanguageRow(ctx, (String) newValue, langLabels, langCodes);
                    }
                    // Returning false stops the plus row from saving the picked value as its own,
                    // so it stays a plain "add" action; the value lives only in "Language".
                    return false;
                }
            });
            getPreferenceScreen().addPreference(addLanguage);

        } else {
            // With one country there is nothing to choose, so this single entry resets the feeds
            // to that country after the user confirms in a dialog.
            final Preference changeSourcesList = new androidx.preference.Preference(ctx);
            changeSourcesList.setOnPreferenceClickListener(new androidx.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //Ask user if they really want to reset preferences
                    new AlertDialog.Builder(ctx)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.settings_reset_feeds_no_lang_title)
                            .setMessage(ctx.getResources().getString(R.string.settings_reset_feeds_message))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Reset to the first country
                                    ctx.prefsChanged |= Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
                                    FeedSettings mSettings = new FeedSettings(ctx);
                                    // resetToDefaults receives the first country from a freshly
                                    // built FeedSettings, and the same name is shown in the
                                    // snackbar message.
                                    mSettings.resetToDefaults(mSettings.mCountries.get(0));
                                    Snackbar.make(getView(), getString(
                                        R.string.settings_reset_feeds_message_done, mSettings.mCountries.get(0)),
                                        Snackbar.LENGTH_SHORT)
                                        .show();
                                    if(MobileServices.isAmplitudeEnabled()) {
                                        try {
                                            JSONObject eventProperties = new JSONObject();
                                            eventProperties.put("feature", "change_language_or_region");
                                            MobileServices.sendAmplitudeEvent("settings:edit", eventProperties);
                                        } catch (JSONException | NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                    return true;
                }
            });
            changeSourcesList.setIconSpaceReserved(false);
            changeSourcesList.setTitle(R.string.settings_reset_feeds_no_lang);
            feedsCategories.addPreference(changeSourcesList);
        }

        // Enable the possibility to download/not download images
        final ListPreference dwnImages = (ListPreference) findPreference("ImagesDownload");

        // Bind these fields to the current value in the preferences
        ctx.bindPreferenceSummaryToValue(findPreference("ImagesDownload"));
        // Each bound preference gets its summary kept in step with its stored value by the host.
        ctx.bindPreferenceSummaryToValue(findPreference("fontSize"));
        ctx.bindPreferenceSummaryToValue(findPreference("wvFontSize"));
        ctx.bindPreferenceSummaryToValue(findPreference("fontText"));
        ctx.bindPreferenceSummaryToValue(findPreference("WVCacheClean"));

        //Enable the possibility to change the color theme of the app
        if (globals.darkModeUsable(ctx)) {
            // The color-theme choice stays only when dark mode can be used on this device;
            // otherwise it is removed from the appearance category.
            ctx.bindPreferenceSummaryToValue(findPreference("appColorTheme"));
        } else {
            PreferenceCategory appearanceCategory =
                    (PreferenceCategory) findPreference("pref_key_appearance_settings");
            appearanceCategory.removePreference(findPreference("appColorTheme"));
        }

        // Optional entries are removed when their flag is off. The null check covers a screen
        // where the general category is missing.
        if(!myResources.getBoolean(R.bool.enableMR)) {
            PreferenceCategory generalCategories =
                    (PreferenceCategory) findPreference("pref_key_general_settings");
            if(generalCategories != null)
                generalCategories.removePreference(findPreference("EnableMR"));
        }

        if(myResources.getBoolean(R.bool.enableNotifications))
            ctx.bindPreferenceSummaryToValue(findPreference("NotificationSetting"));
        else {
            PreferenceCategory generalCategories =
                    (PreferenceCategory) findPreference("pref_key_general_settings");
            if(generalCategories != null)
                generalCategories.removePreference(findPreference("NotificationSetting"));
        }
        // These two are bound only when their flags are on, because when a flag is off the entry
        // was removed above and findPreference would no longer find it.
        if(myResources.getBoolean(R.bool.canChangeImgPosition))
            ctx.bindPreferenceSummaryToValue(findPreference("imgPosition"));
        if(myResources.getBoolean(R.bool.canChangeFrameBorder))
            ctx.bindPreferenceSummaryToValue(findPreference("appTheme"));
        // A country code already set on the host means a reload is needed when the settings are
        // left.
        if(ctx.actualCountryCode != null) {
            ctx.prefsChanged |= Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
        }

        // If it is necessary to send a log to the dev
        final Preference sendLog = findPreference("SettingsMaliciousAd");
        // Tapping the report entry collects the device log and opens an email chooser with it
        // attached.
        sendLog.setOnPreferenceClickListener(new androidx.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(androidx.preference.Preference preference) {
                sendLog(ctx);
                return true;
            }
        });

        final Preference cleanCache = findPreference("ClearCacheNow");
        cleanCache.setOnPreferenceClickListener(new androidx.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(androidx.preference.Preference preference) {
                //Ask user if they really want to clean the cache
                new AlertDialog.Builder(ctx)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.settings_clear_cache_dialog_title)
                        .setMessage(R.string.settings_clear_cache_dialog_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                ctx.prefsChanged |= Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
                                // A new WebView is created here only so that Utils can clear its
                                // cache and cookies together with the default shared preferences.
                                WebView w = new WebView(ctx);
                                Utils.WVCacheCookiesDelete(androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx
                                        .getApplicationContext()),ctx, w);
                                Snackbar.make(getView(), R.string.settings_clear_cache_dialog_done,
                                    Snackbar.LENGTH_SHORT)
                                    .show();
                                if(MobileServices.isAmplitudeEnabled()) {
                                    try {
                                        final JSONObject eventProperties = new JSONObject();
                                        eventProperties.put("feature", "clear_cache_cookies");
                                        MobileServices.sendAmplitudeEvent("settings:edit", eventProperties);
                                    } catch (JSONException | NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            }
        });
    }

    /**
     * The device log is dumped to the cache directory, gzipped next to it and sent as an email
     * attachment through a chooser. Failures in each step are printed and the method goes on with
     * whatever file exists.
     */
    public void sendLog(Context context) {
        //Retrieve the logcat
        File log = new File(context.getCacheDir().getAbsolutePath(), "logcat.txt");
        try {
            // "-d" makes logcat dump the current buffer and exit, so waitFor returns once the file
            // is written.
            Process process = Runtime.getRuntime().exec("logcat -d -f" +
                    log.getAbsolutePath());
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The compressed copy uses the same base name with ".gz" in the same cache directory.
        File logFileCompressed =
                new File(context.getCacheDir().getAbsolutePath(), "logcat.txt.gz");
        int length;
        byte[] buffer = new byte[1024];
        try {
            GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(logFileCompressed));
            FileInputStream inputStream = new FileInputStream(log);
            // read returns -1 at the end of the stream, so the loop copies at most 1024 bytes per
            // pass until the file is exhausted.
            while ((length = inputStream.read(buffer)) > 0) {
                gos.write(buffer, 0, length);
            }
            inputStream.close();
            // finish() writes the gzip trailer before the stream is closed.
            gos.finish();
            gos.close();
            // The attachment switches to the compressed file only when compression succeeded; on
            // an IOException the plain log stays attached.
            log = logFileCompressed;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Now send an email to the developer to report the accident
        Intent mail = new Intent(android.content.Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
        // The subject adds the app's label to a fixed prefix; if the package lookup fails, the
        // mail is sent without a subject.
        try {
            PackageInfo pInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            mail.putExtra(Intent.EXTRA_SUBJECT,
                    "Report ads " + getString(pInfo.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mail.setType("vnd.android.cursor.dir/email");
        // FileProvider builds a content URI with the authority "<package>.provider", which must
        // match a provider declared by the app that covers the cache directory.
        mail.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", log));
        // The read-grant flag lets the receiving mail app open the attached content URI.
        mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser lets the user pick which app sends the report.
        startActivity(Intent.createChooser(mail, getString(R.string.mail_sender_list_title)));
    }
}
