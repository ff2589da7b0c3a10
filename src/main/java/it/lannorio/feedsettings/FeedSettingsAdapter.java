package it.lannorio.feedsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The feed switches of the feed-source screens.
 */
public class FeedSettingsAdapter {
    private final Context context;

    public FeedSettingsAdapter(Context context) {
        this.context = context;
    }

    /** False while no feed of the enabled set is switched on. */
    public boolean checkValidPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String enabledFeeds = prefs.getString(FeedSettings.EnabledFeedSetKey, "");
        for (String feed : enabledFeeds.split(",")) {
            if (!feed.isEmpty() && prefs.getBoolean(feed, true)) {
                return true;
            }
        }
        return false;
    }
}
