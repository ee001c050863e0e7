package com.almero.app.voicerecorder.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Rows of the long-press menu. A row whose enabled flag is false is greyed and can't be clicked;
 * the dialog's "which" is the row position.
 */
public class LongClickPopupItemControlAdapter extends ArrayAdapter<String> {

	private final boolean[] mEnabled;

	public LongClickPopupItemControlAdapter(Activity activity, String[] items, boolean[] enabled) {
		super(activity, android.R.layout.select_dialog_item, items);
		mEnabled = enabled;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mEnabled[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setEnabled(mEnabled[position]);
		return view;
	}
}
