/*
 * Callback through which a holder asks its owner to remove the given preference.
 */
package it.lannorio.customprefs;

import androidx.preference.Preference;

public interface PreferenceDelete {
    void removePreference(Preference pref);
}
