package it.lannorio.Country;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.lannorio.feedsettings.FeedSettingsAdapter;
import it.lannorio.globals.Globals;
import it.lannorio.newsengine.R;

/**
 * Adds news sources: the feeds of every country, each with a check box. Leaving with no feed
 * enabled is refused.
 */
public class CountryFeedListActivity extends AppCompatActivity {
    private FeedSettingsAdapter fsa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Globals gm = Globals.getInstance();
        gm.loadDarkModeSetting(getApplicationContext());
        gm.setThemeAccordingToDarkMode(this, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_actionbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_add_feeds);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        fsa = new FeedSettingsAdapter(this);
        list.setAdapter(fsa);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(list);
    }

    @Override
    public void onBackPressed() {
        if (!fsa.checkValidPreferences()) {
            Toast.makeText(this, R.string.noActiveFeedsError, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
