/*
 * Settings screen for one forum module, built from the forum_settings preference XML. onCreate
 * rekeys the signature preference per module, so each module keeps its own signature. The app
 * configuration is reapplied on resume and on configuration changes.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ConfigurationHelper;
import com.wellaren.util.ErrorLogger;
import com.github.a.a.a_2;
import com.portal.verdolaga.app.R;

public final class ForumSettingsFragment extends a_2
{
	protected long moduleId;
	private ApplicationContext context;
	private EditTextPreference signaturePref;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		ConfigurationHelper.apply(getActivity());
	}

	public ForumSettingsFragment()
	{
	}

	@Override
	public boolean a(PreferenceScreen preferenceScreen, Preference preference)
	{
		return super.a(preferenceScreen, preference);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The module id is read before super.onCreate and the preference setup because the
		// signature key depends on it; a missing key finishes the activity and leaves moduleId 0.
		context = (ApplicationContext) getActivity().getApplicationContext();

		try {
			final Bundle bundle = getArguments();
			if (bundle != null)
			{
				if (bundle.containsKey("ARG_MODULE_ID"))
				{
					moduleId = bundle.getLong("ARG_MODULE_ID");
				}
				else
				{
					getActivity().finish();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		super.onCreate(savedInstanceState);

		a(R.xml.forum_settings);

		signaturePref = (EditTextPreference) a("FORUM_SETTINGS_SIGNATURE");
		// For module 7 the key becomes "FORUM_SETTINGS_SIGNATURE_7".
		signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		// The stored text is read again under the new key, null if none is saved yet.
		signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
	}

	@Override
	public void onResume()
	{
		ConfigurationHelper.apply(getActivity());
		super.onResume();
	}
}
