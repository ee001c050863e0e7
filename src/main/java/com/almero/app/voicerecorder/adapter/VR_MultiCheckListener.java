package com.almero.app.voicerecorder.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Drives the checks of a multi-select list: a tap (not a scroll) toggles the row under the finger,
 * and every change is put on the ListView and reported to the Callback.
 */
public class VR_MultiCheckListener implements View.OnTouchListener, AbsListView.OnScrollListener,
		VR_MultiCheckAdapter.OnChangedCheckStateListener {

	public interface Callback {
		void updateActionBar();
	}

	private final Callback mCallback;
	private final ListView mListView;
	private final VR_MultiCheckAdapter mAdapter;
	private boolean mScrolled = false;

	public VR_MultiCheckListener(Callback callback, ListView listView, VR_MultiCheckAdapter adapter) {
		mCallback = callback;
		mListView = listView;
		mAdapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScrolled = false;
			break;
		case MotionEvent.ACTION_UP:
			int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
			if (!mScrolled && position != ListView.INVALID_POSITION) {
				mAdapter.setChecked(position, !mListView.isItemChecked(position), true);
				// The list sees a cancel, so its own click does not toggle the row back.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			mScrolled = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onChangedCheckState(int position, boolean checked) {
		mListView.setItemChecked(position, checked);
		mCallback.updateActionBar();
	}
}
