/*
 * Stand-in for a preference-fragment library, under the names the app's shrunk build gives it;
 * it hands on to the platform's PreferenceFragment.
 */
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

@SuppressWarnings("deprecation")
public class a_2 extends PreferenceFragment {
    /** Loads preferences from an XML resource. */
    public void a(int xmlRes) {
        addPreferencesFromResource(xmlRes);
    }

    /** The preference with that key. */
    public Preference a(String key) {
        return findPreference(key);
    }

    /** The tree-click hook. */
    public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return a(preferenceScreen, preference);
    }
}
