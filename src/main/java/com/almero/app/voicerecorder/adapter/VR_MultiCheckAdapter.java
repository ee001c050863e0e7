package com.almero.app.voicerecorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRUtil;

/**
 * Rows of the multi-select list: title, duration and size from the MediaStore cursor, and a check
 * box. The ListView's checked positions are the truth; mCheckItems mirrors them for drawing.
 */
public class VR_MultiCheckAdapter extends SimpleCursorAdapter {

	/** Told when a row's check changes through setChecked with notify set. */
	public interface OnChangedCheckStateListener {
		void onChangedCheckState(int position, boolean checked);
	}

	private boolean[] mCheckItems = new boolean[0];
	private OnChangedCheckStateListener mCheckStateListener;

	public VR_MultiCheckAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	public void setOnChangedCheckStateListener(OnChangedCheckStateListener listener) {
		mCheckStateListener = listener;
	}

	/** Sizes the check list for count rows, all unchecked. */
	public void setListCheckItem(int count) {
		mCheckItems = new boolean[count];
	}

	/** Clears every check, after the list's choices have been cleared. */
	public void updateListCheckItem() {
		for (int i = 0; i < mCheckItems.length; i++) {
			mCheckItems[i] = false;
		}
	}

	public void refreshCheckBoxView(int position, boolean checked) {
		if (position < mCheckItems.length && mCheckItems[position] != checked) {
			mCheckItems[position] = checked;
			notifyDataSetChanged();
		}
	}

	public void setChecked(int position, boolean checked, boolean notify) {
		refreshCheckBoxView(position, checked);
		if (notify && mCheckStateListener != null) {
			mCheckStateListener.onChangedCheckState(position, checked);
		}
	}

	public String getItemPath(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
	}

	public long getItemID(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	}

	public void close() {
		Cursor cursor = swapCursor(null);
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Duration and size are shown as in the main list: MM:SS.t (Unknown for 0) and MB.
		int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
		((TextView) view.findViewById(R.id.text21)).setText(duration == 0 ? "Unknown" : VRUtil.durationToString(duration));
		((TextView) view.findViewById(R.id.text22)).setText(String.format("%.3fMB", (double) size / (1024 * 1024)));
		int position = cursor.getPosition();
		((CheckBox) view.findViewById(R.id.checkbox)).setChecked(position < mCheckItems.length && mCheckItems[position]);
	}
}
