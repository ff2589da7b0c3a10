/*
 * List preference row for a language in settings that can carry a delete button. The four-argument
 * constructor attaches the delete widget only when plus is false. Each bind then looks up the
 * button, routes its click to pDel, and shows or hides it by counting the codes in the "Language"
 * preference. When plus is true, hideDelButton and showDelButton leave the button untouched.
 */
package it.lannorio.customprefs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import it.lannorio.newsengine.R;

public class CountryPreference extends ListPreference {

	public boolean plus = false;
	public String lang;
	/**
	 * Replaced on every bind; it is null before the first bind or when the layout has no such
	 * view, and both show and hide check for that.
	 */
	public ImageButton deleteButton;
	public PreferenceDelete pDel;

	public CountryPreference(Context context)
	{
		super(context);
	}

	public void hideDelButton() {
		if (!plus) {
			if (deleteButton != null)
				deleteButton.setVisibility(View.GONE);
		}
	}
	
	public void showDelButton() {
		if (!plus) {
			if (deleteButton != null)
				deleteButton.setVisibility(View.VISIBLE);
		}
	}
	public CountryPreference(Context ctx, boolean plus, String lang, PreferenceDelete pDel)
	{
		super(ctx);
		this.plus = plus;
		this.lang = lang;
		this.pDel =  pDel;
		// Only rows with plus false get the layout that holds deleteButton.
		if (!plus) setWidgetLayoutResource(R.layout.pref_country_delete);
	}

	/**
	 * The delete button hands this row to pDel, and shows only while "Language" holds more than
	 * one code, so the last language cannot be removed.
	 */
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		deleteButton = (ImageButton) holder.findViewById(R.id.deleteButton);
		if (deleteButton == null) return;
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pDel.removePreference(CountryPreference.this);
			}
		});
		// Codes are split on ";": "it;en" gives 2 and shows the button, while "it" gives 1 and
		// hides it. A missing value "" also splits to one piece and hides it.
		if (getSharedPreferences().getString("Language", "").split(";").length < 2) hideDelButton();
		else showDelButton();
	}
	public CountryPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
	}
	
}
