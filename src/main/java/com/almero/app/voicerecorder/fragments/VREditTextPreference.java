package com.almero.app.voicerecorder.fragments;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The default-name preference: an EditTextPreference whose field SettingsFragment prepares
 * (text, filters, watcher) each time the dialog opens.
 */
public class VREditTextPreference extends EditTextPreference {

	public VREditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText getSkyEditText() {
		return getEditText();
	}
}
