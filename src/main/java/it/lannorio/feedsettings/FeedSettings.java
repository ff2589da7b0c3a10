/*
 * Loads the feeds of each supported language from array resources into allFeeds and feedData. It
 * tracks which feeds are enabled in default SharedPreferences in two forms: a comma-separated list
 * of feed names under EnabledFEEDS and a boolean keyed by each feed name. The static helpers add
 * one feed to that list or remove one from it. resetToDefaults rewrites both forms from a
 * language's default list and relies on the allFeeds and mCountries that the constructor filled.
 */
package it.lannorio.feedsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FeedSettings {

	public ArrayList<String> allFeeds;
	public ArrayList<String> mCountries;	
	/**
	 * Maps each feed name to the two array entries that follow it in its resource array.
	 */
	public HashMap<String, String[]> feedData;
	/**
	 * True when supportedLocalizationsFeeds has more than one entry.
	 */
	public boolean removeButton;
	private Context mContext;
	
	public static final String EnabledFeedSetKey = "EnabledFEEDS";
	
	public static void ensureFeedIsInEnabledSet(Context context, SharedPreferences preferences, String feed) {
		
		String enabledFeeds = preferences.getString(EnabledFeedSetKey, null);

		// A missing list is left missing here rather than created.
		if (enabledFeeds == null)
			return;

		if (feed == null)
			return;
	
		// Matches whole comma-separated pieces exactly; with "a,b" and feed "b" it returns without
		// writing anything.
		String[] sFeeds = enabledFeeds.split(",");
		for (int i=0; i < sFeeds.length; i++) {
			if (feed.equals(sFeeds[i]))
				return;
		}

		// Feed not found in existing set, so add it
		String newEnabledFeeds = enabledFeeds + "," + feed;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(EnabledFeedSetKey, newEnabledFeeds);
		// Just in case the enabled status was not there
		if (!preferences.contains(feed))
			editor.putBoolean(feed, true);
		editor.commit();
	}

	public static void ensureFeedIsInEnabledSet(Context context, String feed) {
		ensureFeedIsInEnabledSet(context, PreferenceManager.getDefaultSharedPreferences(context), feed);
	}
	
	public static String getChosenCountry(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("ChosenCountry", null);
	}
	public static String removeFromFeedKey(Context context, String feed) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String enabledFeeds = preferences.getString(EnabledFeedSetKey, null);
		String newEnabledFeeds = null;
		if (enabledFeeds != null) {
			if (feed != null) {

				String[] sFeeds = enabledFeeds.split(",");
				for (int i=0; i < sFeeds.length; i++) {
					// Keeps every piece except the feed: removing "b" from "a,b,c" gives "a,c". If
					// it was the only feed, the result stays null, and putString with null removes
					// the key. Null is also returned when no list is stored or feed is null.
					if (!feed.equals(sFeeds[i]))
						if (newEnabledFeeds == null)
							newEnabledFeeds = sFeeds[i];
						else
							newEnabledFeeds = newEnabledFeeds + "," + sFeeds[i];
				}
				// Also removes the feed's own boolean.
				preferences.edit().putString(EnabledFeedSetKey, newEnabledFeeds).remove(feed).commit();
			}
		}	
		return newEnabledFeeds;
	}
	public FeedSettings(Context context) {
		
		mContext = context;
		allFeeds = new ArrayList<String>();
		feedData = new HashMap<String, String[]>();
		
		Resources res = context.getResources();
		String[] countryValues = res.getStringArray(R.array.supportedLanguages);
		mCountries = new ArrayList<String>(Arrays.asList(countryValues));
		String[] feedsIds = res.getStringArray(R.array.supportedLocalizationsFeeds);
		ArrayList<String> feedsIdsList = new ArrayList<String>(Arrays.asList(feedsIds));
		if (feedsIdsList.size() > 1)
			removeButton = true;
		else
			removeButton = false;
		// Remove base Country/Feeds if more than one have been defined
		if (mCountries.size() > 1) {
			// Dropping the first entry from both lists keeps them aligned, so position cnt in
			// mCountries pairs with position cnt in feedsIdsList.
			mCountries.remove(0);
			feedsIdsList.remove(0);
		}
		for (int cnt = 0; cnt < mCountries.size(); cnt ++) {
			// getIdentifier returns 0 when no array has that name, and such a language is skipped.
			int ID = context.getResources().getIdentifier(feedsIdsList.get(cnt), "array", context.getPackageName());			
			if (ID != 0) {
				String[] feedsColumns = res.getStringArray(ID);

				// Now, browse through the column idx, idx+1, idx+2
				for (int i = 0; i <feedsColumns.length; i+=3) {
					String feed = feedsColumns[i];
					allFeeds.add(feed);
					String[] feedValues = new String[2];
					feedValues[0] = feedsColumns[i+1];
					feedValues[1] = feedsColumns[i+2];
					feedData.put(feed, feedValues);
				}
			}
		}
	}
	
	public void resetToDefaults(String country) {
		
		Resources res = mContext.getResources();	
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);		
		String[] feedsIds;
		try {
			feedsIds = res.getStringArray(R.array.supportedLocalizationsFeeds);
		} catch (Resources.NotFoundException e) {
			return;
		}
		String[] feeds = null;
		if (feedsIds != null && feedsIds.length > 1) {
			// mCountries has lost its first entry, so index + 1 maps back to the full feedsIds;
			// with mCountries [it, en], "en" gives 1 and reads feedsIds[2].
			int index = mCountries.indexOf(country);
			if (index >= 0) {
				try {
					feeds = res.getStringArray(res.getIdentifier(feedsIds[index + 1], "array", mContext.getPackageName()));
				} catch (Resources.NotFoundException e2) {
					feeds = null;
				}
			}
		}
		// An unknown language or a missing array falls back to the list named by feedsIds[0]; an
		// identifier of 0 makes getStringArray throw NotFoundException.
		if (feeds == null) {
			try {
				feeds = res.getStringArray(res.getIdentifier(feedsIds[0], "array", mContext.getPackageName()));
			} catch (Resources.NotFoundException e2) {
				return;
			}				
		}
		MyLog.d("ResetToDefaults", country);
		if (feeds == null)
			return;
		if (feeds.length > 1) {
			SharedPreferences.Editor fEditor = preferences.edit();

			// The first commit clears the boolean of every loaded feed, so feeds missing from the
			// new list lose their stored state.
			for (String feed : allFeeds) {
				MyLog.d("ResetToDefaults", "removing " + feed);
				fEditor.remove(feed);
			}
			fEditor.commit();
			String enabledFeedString = feeds[0];
			fEditor.putBoolean(feeds[0], true);
			// Takes every third entry starting at 0, the feed names; six entries enable feeds[0]
			// and feeds[3] and store them as "feeds[0],feeds[3]".
			for (int cnt=3; cnt <feeds.length; cnt += 3) {
				MyLog.d("ResetToDefaults", "adding " + feeds[cnt]);
				fEditor.putBoolean(feeds[cnt], true);
				enabledFeedString+=","+feeds[cnt];
			}
			// Replaces the whole enabled list rather than merging it with the old one.
			fEditor.putString(EnabledFeedSetKey, enabledFeedString);

			fEditor.commit();

		}
	}
}
