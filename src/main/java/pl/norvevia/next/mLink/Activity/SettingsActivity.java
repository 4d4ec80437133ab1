/*
 * Lets the user edit the connection settings. Every stored change is copied into the matching
 * field of Settings, and any running communication thread is then restarted. Only digits are
 * accepted for the port and the leash length.
 */
package pl.norvevia.next.mLink.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.R;

/**
 * Connection settings, kept in the default SharedPreferences that CommunicationService reads when
 * it starts. A changed value is copied into Settings and the connection restarts with it.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener
{
	/**
	 * Preference keys, matched in onSharedPreferenceChanged. A key not listed there is stored but
	 * never copied into Settings.
	 */
	public static final String settingsAddress = "settingsAddress";
	public static final String settingsPort = "settingsPort";
	public static final String settingsEncryptionKey = "settingsEncryptionKey";
	public static final String settingsEncryption = "settingsEncryption";
	public static final String settingsDefaultLeashLength = "settingsDefaultLeashLength";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Only these two preferences are validated before they are stored.
		findPreference(settingsPort).setOnPreferenceChangeListener(this);
		findPreference(settingsDefaultLeashLength).setOnPreferenceChangeListener(this);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/** The port and the leash length are read with Integer.valueOf, so only digits are kept. */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// For example, "8521" passes, while "80a" and "" are refused and the old value stays.
		return String.valueOf(newValue).matches("[0-9]+");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// The defaults apply when a key has been removed from the preferences.
		switch (key)
		{
			case settingsAddress:
				Settings.ConnectionAddress = sharedPreferences.getString(key, "127.0.0.1").trim();
				break;
			case settingsPort:
				Settings.ConnectionPort = Integer.valueOf(sharedPreferences.getString(key, "8521"));
				break;
			case settingsEncryptionKey:
				Settings.CryptFramesCode = sharedPreferences.getString(key, "");
				break;
			case settingsEncryption:
				Settings.CryptFramesData = sharedPreferences.getBoolean(key, false);
				break;
			case settingsDefaultLeashLength:
				Settings.DefaultLeashLength = Integer.valueOf(sharedPreferences.getString(key, "50"));
				break;
		}
		// Restarts after any change, including keys the switch ignores. Nothing happens while no
		// communication thread exists.
		if (CommunicationData.communicationThread != null)
			CommunicationData.communicationThread.ForceRestart();
	}
}
