/*
 * Reads the last shown version from the preferences and the installed versionName once, at
 * construction, and compares them for firstRun and firstRunEver. Both dialogs record the current
 * version as shown while they are built. They then fill their message by scanning the raw file
 * line by line.
 */
package it.lannorio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import it.lannorio.newsengine.R;

/**
 * The change log of res/raw/changelog. A line "$ version" starts a version's section, newest
 * first; the other lines are its changes. The version last shown is kept in the preferences:
 * nothing kept is the first run ever, another version is the first run after an update.
 */
public class ChangeLog {
    private static final String VERSION_KEY = "ChangeLogVersion";
    private final Context context;
    private final SharedPreferences prefs;
    private final String lastVersion;
    private final String thisVersion;

    public ChangeLog(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public ChangeLog(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
        lastVersion = prefs.getString(VERSION_KEY, "");
        String version;
        try {
            // When the package cannot be looked up, the version is empty; firstRun is then false
            // only if nothing was ever recorded.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        thisVersion = version;
    }

    public boolean firstRun() {
        return !lastVersion.equals(thisVersion);
    }

    public boolean firstRunEver() {
        return "".equals(lastVersion);
    }

    /** The changes since the version last shown. */
    public AlertDialog getLogDialog() {
        return getDialog(false);
    }

    public AlertDialog getFullLogDialog() {
        return getDialog(true);
    }

    private AlertDialog getDialog(boolean full) {
        // lastVersion is final, so this instance keeps reporting firstRun and still cuts the log
        // at the old version; only a new ChangeLog reads the saved one.
        prefs.edit().putString(VERSION_KEY, thisVersion).apply();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.navigation_changelog)
                .setMessage(getLog(full))
                .setPositiveButton(R.string.okButton, null)
                .create();
    }

    private String getLog(boolean full) {
        StringBuilder log = new StringBuilder();
        // The file is looked up by name at run time rather than through a generated R field.
        int id = context.getResources().getIdentifier("changelog", "raw", context.getPackageName());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("$")) {
                    String version = line.substring(1).trim();
                    // With the sections $ 3.0, $ 2.0 and $ 1.0 and 2.0 last shown, the short log
                    // holds only the changes of 3.0; when lastVersion matches no section, the
                    // whole file is shown, as in the full log.
                    if (!full && version.equals(lastVersion)) {
                        break;
                    }
                    // A blank line separates each section from the one before it, but none comes
                    // before the first.
                    log.append(log.length() > 0 ? "\n" : "").append(version).append('\n');
                } else if (!line.isEmpty()) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            // After a read error, whatever was gathered so far is still returned and shown.
            MyLog.e("ChangeLog", "Cannot read the change log", e);
        }
        return log.toString();
    }
}
