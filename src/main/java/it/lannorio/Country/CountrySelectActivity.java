/*
 * Lists the country names from FeedSettings. A tap resets the feeds, stores the name and its code
 * in the default preferences and closes the screen with the result. The title resource follows the
 * countries_instead_of_languages flag.
 */
package it.lannorio.Country;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.lannorio.feedsettings.FeedScreenActivity;
import it.lannorio.feedsettings.FeedSettings;
import it.lannorio.newsengine.R;

/**
 * Chooses a country (or language): its default feeds replace the enabled ones, the choice is
 * kept in "ChosenCountry" and, as its code, in "Language", and result 10 carries the "Country".
 */
public class CountrySelectActivity extends FeedScreenActivity {

    @Override
    protected int getScreenTitle() {
        return getResources().getBoolean(R.bool.countries_instead_of_languages)
                ? R.string.settings_reset_feeds_to_country : R.string.settings_reset_feeds_to_lang;
    }

    @Override
    protected View createContent() {
        final FeedSettings feedSettings = new FeedSettings(this);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, feedSettings.mCountries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String country = feedSettings.mCountries.get(position);
                feedSettings.resetToDefaults(country);
                // The codes keep the base entry that mCountries dropped.
                String[] codes = getResources().getStringArray(R.array.supportedLanguagesValues);
                // The list position indexes the code array, shifted by one when the array has more
                // entries than the list: with codes [base, a, b] and mCountries [A, B], tapping B
                // (position 1) reads codes[2], which is b.
                String code = codes[codes.length > feedSettings.mCountries.size() ? position + 1 : position];
                // commit writes synchronously, so both values are stored before finish returns
                // control to the launching screen.
                PreferenceManager.getDefaultSharedPreferences(CountrySelectActivity.this).edit()
                        .putString("ChosenCountry", country)
                        .putString("Language", code)
                        .commit();
                // The launching activity receives result code 10, with the chosen name in the
                // Country extra.
                setResult(10, new Intent().putExtra("Country", country));
                finish();
            }
        });
        return list;
    }
}
