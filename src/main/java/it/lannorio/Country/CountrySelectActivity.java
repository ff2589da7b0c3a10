package it.lannorio.Country;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.lannorio.feedsettings.FeedSettings;
import it.lannorio.globals.Globals;
import it.lannorio.newsengine.R;

/**
 * Chooses a country (or language): its default feeds replace the enabled ones, the choice is
 * kept in "ChosenCountry" and, as its code, in "Language", and result 10 carries the "Country".
 */
public class CountrySelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Globals gm = Globals.getInstance();
        gm.loadDarkModeSetting(getApplicationContext());
        gm.setThemeAccordingToDarkMode(this, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_actionbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getBoolean(R.bool.countries_instead_of_languages)
                ? R.string.settings_reset_feeds_to_country : R.string.settings_reset_feeds_to_lang);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FeedSettings feedSettings = new FeedSettings(this);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, feedSettings.mCountries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String country = feedSettings.mCountries.get(position);
            feedSettings.resetToDefaults(country);
            // The codes keep the base entry that mCountries dropped.
            String[] codes = getResources().getStringArray(R.array.supportedLanguagesValues);
            String code = codes[codes.length > feedSettings.mCountries.size() ? position + 1 : position];
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("ChosenCountry", country)
                    .putString("Language", code)
                    .commit();
            setResult(10, new Intent().putExtra("Country", country));
            finish();
        });
        ((FrameLayout) findViewById(R.id.content_frame)).addView(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
