package com.almero.app.voicerecorder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.almero.app.voicerecorder.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment (storage location and default recording name), opened from the
 * recorder's action_settings menu item.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
