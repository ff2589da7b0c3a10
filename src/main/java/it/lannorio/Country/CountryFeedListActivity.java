/*
 * Puts a vertical list backed by FeedSettingsAdapter into the shared feed-screen frame. It asks
 * that adapter about the enabled feeds when Back is pressed, and Up is routed to Back by the base
 * class.
 */
package it.lannorio.Country;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.lannorio.feedsettings.FeedScreenActivity;
import it.lannorio.feedsettings.FeedSettingsAdapter;
import it.lannorio.newsengine.R;

/**
 * Adds news sources: the feeds of every country, each with a check box. Leaving with no feed
 * enabled is refused.
 */
public class CountryFeedListActivity extends FeedScreenActivity {
    /**
     * Created in createContent, which the base onCreate calls, so it is set before any Back press
     * can reach it.
     */
    private FeedSettingsAdapter fsa;

    @Override
    protected int getScreenTitle() {
        return R.string.settings_add_feeds;
    }

    @Override
    protected View createContent() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        fsa = new FeedSettingsAdapter(this);
        list.setAdapter(fsa);
        return list;
    }

    @Override
    public void onBackPressed() {
        // Check-box changes are committed as they happen, so this reads the current state; on
        // failure the screen stays open.
        if (!fsa.checkValidPreferences()) {
            Toast.makeText(this, R.string.noActiveFeedsError, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}
