/*
 * Reads FeedSettings once to get all feeds and their data, but reads and writes the default
 * preferences directly on every bind and every toggle. The enabled set is a comma-joined string
 * under EnabledFeedSetKey. A feed counts as on only when its name is in that string and its own
 * boolean key, which defaults to true, is not false.
 */
package it.lannorio.feedsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.lannorio.newsengine.R;

/**
 * The feed switches of the feed-source screens: every feed of every country with a check box.
 * Checking adds the feed to the enabled set, unchecking removes it.
 */
public class FeedSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final FeedSettings feedSettings;

    public FeedSettingsAdapter(Context context) {
        this.context = context;
        feedSettings = new FeedSettings(context);
    }

    /** False while no feed of the enabled set is switched on. */
    public boolean checkValidPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String enabledFeeds = prefs.getString(FeedSettings.EnabledFeedSetKey, "");
        // An empty string splits into one empty entry, which the isEmpty test skips, so the result
        // is false; for "a,,b" with b false, a alone makes it true.
        for (String feed : enabledFeeds.split(",")) {
            if (!feed.isEmpty() && prefs.getBoolean(feed, true)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_check_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions map straight onto allFeeds; feedData needs an entry for every feed, because
        // element 0 of that entry is the label.
        final String feed = feedSettings.allFeeds.get(position);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        CheckBox check = (CheckBox) holder.itemView;
        // The listener is cleared before setChecked; otherwise a recycled row's old listener would
        // fire for the previous feed and rewrite that feed's preferences.
        check.setOnCheckedChangeListener(null);
        check.setText(feed + " - " + feedSettings.feedData.get(feed)[0]);
        // Wrapping both the set and the name in commas matches whole names only: for the set
        // "ab,c" and the feed "b", the search for ",b," in ",ab,c," finds nothing.
        check.setChecked(("," + prefs.getString(FeedSettings.EnabledFeedSetKey, "") + ",").contains("," + feed + ",")
                && prefs.getBoolean(feed, true));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
                    // The feed's own key is committed first, so the feed counts as on as soon as
                    // it is also in the set.
                    p.edit().putBoolean(feed, true).commit();
                    if (p.getString(FeedSettings.EnabledFeedSetKey, "").isEmpty()) {
                        p.edit().putString(FeedSettings.EnabledFeedSetKey, feed).commit();
                    } else {
                        FeedSettings.ensureFeedIsInEnabledSet(context, feed);
                    }
                } else {
                    FeedSettings.removeFromFeedKey(context, feed);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedSettings.allFeeds.size();
    }
}
