/*
 * Runs the app's settings screen: it applies the theme, puts a preference fragment into the
 * content frame, and listens for shared-preference changes while resumed. Each change is ORed as a
 * bit into prefsChanged, which is kept across recreation in the saved-instance bundle and returned
 * as the activity result on back or up, unless the feed adapter reports invalid preferences. On
 * each resume a snapshot of all preferences goes into PrefsSingleton, so analytics events can
 * carry the old and the new value. It also handles the GDPR consent callback, removes languages
 * from a semicolon list, and e-mails a gzipped logcat dump.
 */
package it.lannorio.Preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.google.ads.consent.ConsentForm;

import it.lannorio.MobileServices;
import it.lannorio.customprefs.CountryPreference;
import it.lannorio.customprefs.PreferenceDelete;
import it.lannorio.feedsettings.FeedSettingsAdapter;
import it.lannorio.globals.Globals;
import it.lannorio.globals.PrefsSingleton;
import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.PnutsGDPR;
import it.lannorio.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NavUtils;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

/**
 * The change listener is registered only between onResume and onPause, so changes made while
 * paused reach neither the analytics event nor prefsChanged.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsFragmentActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceDelete, com.michaelflisar.gdprdialog.GDPR.IGDPRCallback {

    private Toolbar toolbar;

    /**
     * Cleared to null on each setupSimplePreferencesScreen call, then filled from the
     * "ConfigureCountry" intent extra; it stays null when the activity was started without extras.
     */
    public String actualCountryCode;
    /**
     * Bit mask of Utils.RESULT_PREFERENCE_* flags, built only with OR and reset to 0 only when the
     * activity is created without saved state; it becomes the result code.
     */
    public int prefsChanged;
    /**
     * Created in onCreate; back and up navigation ask it whether the feed settings are valid
     * before they let the user leave.
     */
    public FeedSettingsAdapter fsa = null;
    /**
     * Must be set before removePreference runs, because that method shows or hides its delete
     * button without a null check.
     */
    public CountryPreference langPref = null;




    private ConsentForm form;
    /**
     * Being true, it makes isSimplePreferences return true on every device, so the fragment is
     * always added and both multi-pane checks return false.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;

    /**
     * The size class is masked out of screenLayout and compared against XLARGE, so only the
     * extra-large class passes; large, normal and small screens return false.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentInfo, boolean userPrefersAds) {
        // The toast and the analytics event happen only when the user prefers ads; with false
        // nothing happens at all.
        if(userPrefersAds){
            if(MobileServices.isAmplitudeEnabled()){
                JSONObject values=new JSONObject();
                try {
                    // A null consent object raises a NullPointerException here, which the catch
                    // absorbs, so the event is skipped but the toast below still shows.
                    values.put("response",consentInfo.getConsent().isPersonalConsent());
                    MobileServices.sendAmplitudeEvent("pop_up:personalization_allowed:responded", values);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            Toast.makeText(this,
                    getResources().getString(R.string.Restart_app_apply_changes),
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData consentInfo) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState,PersistableBundle persistableBundle){

    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if device doesn't have newer APIs like {@link PreferenceFragment},
     * or the device doesn't have an extra-large screen. In these cases, a
     * single-pane "simplified" settings UI should be shown.
     */
    private static boolean isSimplePreferences(Context context) {
        // With ALWAYS_SIMPLE_PREFS set, the expression short-circuits, and the SDK and tablet
        // checks are never evaluated.
        return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dark-mode setting is loaded and the theme call made before super.onCreate and
        // setContentView, the point by which an activity's theme has to be in place for inflated
        // views to use it.
        Globals gm = Globals.getInstance();
        gm.loadDarkModeSetting(getApplicationContext());
        gm.setThemeAccordingToDarkMode(this,null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pref_with_actionbar);
        // Restoring the mask keeps flags gathered before a rotation or a recreate() call, for
        // example one set by an appColorTheme change.
        if (savedInstanceState!= null && savedInstanceState.containsKey("prefsChanged"))
            prefsChanged=savedInstanceState.getInt("prefsChanged");
        else prefsChanged=0;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fsa = new FeedSettingsAdapter(this);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back-arrow drawable replaces the default up indicator of the toolbar set as the
        // support action bar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // getActionBar returns the framework action bar, which may be null in this AppCompat
        // activity, so it is checked before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added here rather than in onCreate; by this point setContentView has
        // run, so R.id.content_frame exists.
        setupSimplePreferencesScreen();
    }

    /**
     * Shows the simplified settings UI if the device configuration if the
     * device configuration dictates that a simplified, single-pane UI should be
     * shown.
     */
    private void setupSimplePreferencesScreen() {
        actualCountryCode=null;
        Intent callingIntent=getIntent();
        Bundle intentParams=callingIntent.getExtras();
        if (intentParams != null) {
            actualCountryCode=intentParams.getString("ConfigureCountry");
        }
        // The country code above is read even when the early return skips adding the fragment.
        if (!isSimplePreferences(this)) {
            return;
        }

        // replace, not add, so a restored fragment after recreation is swapped out instead of
        // stacked; the "PrefFrag" tag is what removePreference looks it up by.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new MyPreferenceFragment(), "PrefFrag")
                .commit();
    }

    /**
     * Always false while ALWAYS_SIMPLE_PREFS is true, since the second operand is then false.
     */
    public boolean onIsMultiPane() {
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }
    /**
     * Static twin of onIsMultiPane for callers that only hold a Context.
     */
    public static boolean willGoMultiPane(Context context){
        return isXLargeTablet(context) && !isSimplePreferences(context);
    }




    /**
     * A subclass of the {@link PreferenceFragment} shows settings for
     * general chores. This fragment is for Honeycomb and newer devices.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class GeneralPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {
        /**
         * Builds one screen from pref_general followed by pref_information, binds list summaries,
         * and wires three click actions: log sending, the consent dialog and the feedback e-mail.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // With readAgain false, defaults are written only the first time, so values the user
            // already changed are not overwritten; this runs before binding, so the summaries read
            // stored values.
            androidx.preference.PreferenceManager.setDefaultValues(getActivity().getBaseContext(),R.xml.pref_general, false);
            setPreferencesFromResource(R.xml.pref_general, rootKey);
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindPreferenceSummaryToValue(findPreference("ImagesDownload"));
            // bindPreferenceSummaryToValue returns on null, so keys missing from the XML are
            // skipped quietly.
            bindPreferenceSummaryToValue(findPreference("fontSize"));
            bindPreferenceSummaryToValue(findPreference("wvFontSize"));
            bindPreferenceSummaryToValue(findPreference("imgPosition"));
            bindPreferenceSummaryToValue(findPreference("appTheme"));
            // Tapping this entry runs the activity's sendLog, which dumps logcat and opens an
            // e-mail chooser.
            Preference dialogPreference = findPreference("SettingsMaliciousAd");
            dialogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendLog();
                    return true;
                }
            });
            // Appended to the same screen, so the information category is found with
            // findPreference just below.
            addPreferencesFromResource(R.xml.pref_information);
            PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_general_information");
            Preference consentPref = category.findPreference("PrivacySettings");
            // The privacy entry stays only when the resource flag enables the consent dialog and
            // the stored location is IN_EAA_OR_UNKNOWN; in any other case it is removed from the
            // category.
            if (getResources().getBoolean(R.bool.enableConsentDialog) &&
                    com.michaelflisar.gdprdialog.GDPR.getInstance().getConsentState().getLocation().equals(GDPRLocation.IN_EAA_OR_UNKNOWN)){
                consentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            new URL(getString(R.string.privacyURL));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // The cast relies on the host being an AppCompatActivity, which holds for
                        // this activity.
                        PnutsGDPR.getInstance(getActivity()).showDialog((AppCompatActivity) getActivity());
                        return true;
                    }
                });
            }else {
                // Removing the entry instead of disabling it hides it completely for users outside
                // the EEA or when the flag is off.
                category.removePreference(consentPref);
            }
            Preference contact_us = category.findPreference("ContactUS");
            contact_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.sendFeedbackEmail(getContext());
                    return true;
                }
            });
        }
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The stored value is turned into text first, so booleans and strings share one path.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for an unknown value. Example: entryValues {"0","1"}
                // with entries {"Small","Large"} and value "1" give index 1 and summary "Large";
                // value "5" gives a null summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                && listPreference.getEntries().length > index
                                ? listPreference.getEntries()[index]
                                : null);

            }
            else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }

            // Returning true lets the framework save the new value; false would reject the change.
            return true;
        }
    };

    /**
     * Sets the listener and shows the current value at once, because the listener only fires on
     * later changes. The value is read with getString, with a fixed fallback string when the key
     * has no stored value.
     */
    public void bindPreferenceSummaryToValue(Preference preference) {
        if (preference==null) return;
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(
                preference,
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(
                        preference.getKey(), "defolta"));
    }

    @Override
    public void onBackPressed(){
        // The user cannot leave while the adapter reports invalid feed settings; only a toast is
        // shown and the activity stays open.
        if (fsa!=null && !fsa.checkValidPreferences()) {
            Toast.makeText(PrefsFragmentActivity.this, R.string.noActiveFeedsError,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The mask is the result code. With no change it stays 0, which equals
            // RESULT_CANCELED; a change to appTheme and to NotificationSetting gives RECREATE_UI |
            // NOTIFICATIONS.
            setResult(prefsChanged);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button applies the same validity check and the same result as onBackPressed, so
        // both exits behave alike.
        if (id==android.R.id.home) {
            if (fsa!=null && !fsa.checkValidPreferences()) {
                Toast.makeText(PrefsFragmentActivity.this, R.string.noActiveFeedsError,
                        Toast.LENGTH_SHORT).show();
            } else {
                setResult(prefsChanged);
                // Finishes this activity and returns to the parent named in the manifest.
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        //Unregister this as the onSharedPreferenceChangeListener as the activity stops
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPref=androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A copy of all values taken once per resume, before the listener is registered; if a key
        // changes twice during one resume, the second event still reports the value from resume
        // time as old_value.
        PrefsSingleton.getInstance().setPrefEntryMap(new HashMap<>(sharedPref.getAll()));
        //Re-register as the onSharedPreferenceChangeListener on resumption of activity
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("prefsChanged", prefsChanged);
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Tracking of preference setting changes implemented here.
     * If planning other general tracking of variables then might be best to define them individually outside from this onSharedPreferenceChanged()
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPref,final String key) {


        // Only the analytics part is gated; the flag switch further down runs whether or not
        // Amplitude is enabled.
        if(MobileServices.isAmplitudeEnabled()) {
            JSONObject eventParameters = new JSONObject();
            Object oldValue;
            HashMap<String, Object> prefMap = PrefsSingleton.getInstance().getPrefEntryMap();
            try {
                if (prefMap != null) {
                    // A key with no entry in the snapshot is reported with the literal old value
                    // "Default".
                    if(prefMap.containsKey(key)){
                        oldValue = prefMap.get(key);
                    } else {
                        oldValue = "Default";
                    }
                    try {
                        eventParameters.put("old_value", oldValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When no snapshot exists, oldValue stays null and no old_value field is
                    // added.
                    oldValue = null;
                }
                // Only the listed keys get "feature" and "new_value". For any other key,
                // get("new_value") below throws a JSONException, the catch absorbs it, and no
                // event is sent.
                switch (key) {

                    case "ImagesDownload":
                        eventParameters.put("feature", "image_download");
                        eventParameters.put("new_value", sharedPref.getString(key,""));
                        break;



                    case "ExitConfirmation":
                        eventParameters.put("feature", "exit_confirmation");
                        eventParameters.put("new_value", sharedPref.getBoolean(key, true));
                        break;



                    case "AdModel":
                        eventParameters.put("feature", "ad_model");
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        break;



                    case "FullScreen":
                        eventParameters.put("new_value", sharedPref.getBoolean(key, false));
                        eventParameters.put("feature", "full_screen");
                        break;



                    case "KeepScreenOn":
                        eventParameters.put("new_value", sharedPref.getBoolean(key, false));
                        eventParameters.put("feature", "keep_screen_on");
                        break;



                    case "EnableMR":
                        eventParameters.put("new_value", sharedPref.getBoolean(key, false));
                        eventParameters.put("feature", "enable_mr");
                        break;



                    case "appTheme":
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        eventParameters.put("feature", "app_theme");
                        break;



                    case "imgPosition":
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        eventParameters.put("feature", "img_position");
                        break;


                    case "appColorTheme":
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        eventParameters.put("feature", "dark_mode");
                        break;



                    case "fontSize":
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        eventParameters.put("feature", "font_size");
                        break;



                    case "wvFontSize":
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        eventParameters.put("feature", "wv_font_size");
                        break;



                    case "fontText":
                        eventParameters.put("feature", "font_text");
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        break;



                    case "NotificationSetting":
                        eventParameters.put("feature", "notification");
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        break;



                    case "HW_ACCEL_DISABLED":
                        eventParameters.put("feature", "hw_accel_disabled");
                        eventParameters.put("new_value", sharedPref.getBoolean(key, false));
                        break;



                    case "pref_prefer_amp":
                        eventParameters.put("feature", "pref_prefer_amp");
                        eventParameters.put("new_value", sharedPref.getBoolean(key, false));
                        break;



                    case "WVCacheClean":
                        eventParameters.put("feature", "wv_cache_clean");
                        eventParameters.put("new_value", sharedPref.getString(key, ""));
                        break;
                }

                // Stored and compared as boxed objects, so Boolean true equals Boolean true.
                // Example: ExitConfirmation missing from the snapshot gives old "Default" against
                // new true, and the event is sent.
                if( !eventParameters.get("new_value").equals(oldValue)){
                    MobileServices.sendAmplitudeEvent("settings:edit", eventParameters);
                }



            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Maps each key to the work the caller must redo; keys with no case, such as feed or
        // language keys, fall to FEEDS_RELOAD.
        switch (key) {
            case "AdModel":
                MyLog.d("preferences","AdModel changed");
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_ADS_RELOAD;
                break;
            case "FullScreen":
            case "appTheme":
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_RECREATE_UI;
                break;
            case "appColorTheme":
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_RECREATE_UI;
                // Recreating at once applies the colour theme here too; prefsChanged survives
                // through onSaveInstanceState and the restore in onCreate.
                recreate();
                break;
            case "fontText":
                // A font change sets two flags, so the caller both reloads fonts and rebuilds the
                // UI.
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_FONTS_CHANGE;
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_RECREATE_UI;
                break;
            case "NotificationSetting":
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_NOTIFICATIONS;
                break;
            case "ExitConfirmation":
            case "ImagesDownload":
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_PREFS_RELOAD;
                break;
            default:
                prefsChanged=prefsChanged | Utils.RESULT_PREFERENCE_FEEDS_RELOAD;
        }

    }

    /**
     * Removes the preference from the screen and its language code from the "Language" list.
     * Example: key "lang-it" with Language "en;it;fr" gives "en;fr", two entries, so the delete
     * button stays visible.
     */
    @Override
    public void removePreference(Preference pref){
        MyPreferenceFragment prefs = (MyPreferenceFragment) getSupportFragmentManager().
                findFragmentByTag("PrefFrag");
        if (prefs!=null) prefs.getPreferenceScreen().removePreference(pref);

        String lang=pref.getKey();
        // 5 is the length of "lang-"; a key without that prefix is looked up in the list
        // unchanged.
        if (lang.startsWith("lang-")) lang=lang.substring(5);

        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        String currentValue = sharedPref.getString("Language","");
        // An empty stored value splits into one empty string, so the list has size 1 and the
        // button is hidden below.
        List<String> langArray = new ArrayList<>(Arrays.asList(currentValue.split(";")));
        MyLog.d("Prefs Language",lang+" in "+currentValue);
        // indexOf removes only the first match, so a duplicated code needs one call per copy.
        int valIndex = langArray.indexOf(lang);
        if( valIndex >= 0) {
            langArray.remove(valIndex);
            // commit writes synchronously; while the activity is resumed, the listener then sees
            // "Language" and ORs in FEEDS_RELOAD through the default branch.
            sharedPref.edit()
                    .putString("Language", TextUtils.join(";",langArray))
                    .commit();
        }
        // With fewer than two languages left, the delete button is hidden; otherwise it is shown.
        if (langArray.size()<2) langPref.hideDelButton();
        else langPref.showDelButton();
    }

    /*********
     * Dumps the logcat to a compressed file and sends it by e-mail
     ********/
    public void sendLog(){
        File cacheDir=getExternalCacheDir();
        String cacheDirPath=cacheDir.getAbsolutePath();
        File logFile=new File(cacheDirPath,"logcat.txt");
        Process process = null;
        try {
            // logcat -d writes the current buffer and exits, and waitFor blocks until the file is
            // complete, before compression reads it.
            String command="logcat -d -f"+logFile.getAbsolutePath();
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File compressedLog=new File(cacheDirPath,"logcat.txt.gz");
        byte[] buffer = new byte[1024];

        try {

            // Copies the log in 1024-byte chunks; finish writes the gzip trailer before close.
            GZIPOutputStream gzout = new GZIPOutputStream(new FileOutputStream(compressedLog));
            FileInputStream fis = new FileInputStream(logFile);
            int len;
            while((len = fis.read(buffer)) > 0) {
                gzout.write(buffer, 0, len);
            }
            fis.close();
            gzout.finish();
            gzout.close();
            // The attachment switches to the .gz file only after compression succeeds; on an
            // IOException the plain logcat.txt is sent instead.
            logFile = compressedLog;

        } catch(IOException e){
            e.printStackTrace();
        }

        Intent emailIntent= new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            // labelRes is the app label's string resource, so the subject names the installed app.
            int stringId = packageInfo.applicationInfo.labelRes;
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact form for "+getString(stringId));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        emailIntent.setType("vnd.android.cursor.dir/email");

        // The authority "<package>.provider" must match a FileProvider declared in the manifest,
        // and the file has to lie in a path it shares.
        emailIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getPackageName() + ".provider", logFile));
        // Lets the chosen mail app read the content URI without holding storage permission.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        startActivity(Intent.createChooser(emailIntent, PrefsFragmentActivity.this.getString(R.string.mail_sender_list_title)));

        // Runs as soon as the chooser is started, without waiting for the user to send the mail.
        MobileServices.sendCrashNow();
    }



}
