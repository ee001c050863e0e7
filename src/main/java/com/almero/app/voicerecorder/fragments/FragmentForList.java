/*
 * Lists saved recordings as rows with an icon, a name, a duration and a size in MB, and passes
 * selection and long-press events to the hosting activity through CallBack. onCreateView calls
 * initList, which builds a fresh VoiceDataCollector, loads the VRUtil item arrays and fills the
 * adapter. onActivityCreated then calls setList, which reads the same collector's count, clamps
 * the host's current item and sets up single-choice behaviour and click handlers. The current
 * index lives in the host, which the fragment reads and writes through onGetCurrentItem and
 * onSetCurrentItem. The collector's cursor is closed in onDestroyView.
 */
package com.almero.app.voicerecorder.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.adapter.VRListAdapter;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentForList extends ListFragment {

	/**
	 * One map per recording, keyed by the same four strings the adapter maps to view ids, and
	 * cleared at the start of each initList.
	 */
	private List<HashMap<String, Object>> mValues = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> mMap;
	
	private VoiceDataCollector mVoiceDataCollector;
	private VRListAdapter mAdapter;
	private ListView mListView;
	
	private CallBack mCallBack;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements CallBack.
		mCallBack = (CallBack) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log("onActivityCreated");
		setList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView");
		// Runs before the list view exists so that setList, called later from onActivityCreated,
		// finds the collector this creates.
		initList();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void initList() {
		log("initList");
		
		mValues.clear();
		
		// Closes the previous cursor before replacing the collector, so repeated calls do not
		// leave one open.
		if (mVoiceDataCollector != null) {
			mVoiceDataCollector.closeCursor();
			mVoiceDataCollector = null;
		}
		mVoiceDataCollector = new VoiceDataCollector(getActivity());
		
		int dbCount = mVoiceDataCollector.getCount();
		// Fills the static VRUtil arrays that are read below for indices 0 to dbCount-1.
		mVoiceDataCollector.loadVoiceArray();
		
		// When there are no recordings, no adapter is set here.
		if (dbCount > 0) {
			for (int nIndex = 0; nIndex < dbCount; nIndex++) {
				mMap = new HashMap<String, Object>();
				mMap.put("image", R.drawable.voice_recording_playon);
				mMap.put("title", String.format("%s", VRUtil.mVoiceItemName[nIndex]));	
				int duration = VRUtil.mVoiceItemDuration[nIndex];
				int size = VRUtil.mVoiceItemSize[nIndex];
				// Bytes to megabytes; for example, 3145728 bytes gives 3.000MB.
				double sizem = (double)size / (1024*1024);
				// A zero duration is shown as Unknown instead of a formatted time.
				if (duration == 0) {
					mMap.put("details1", String.format("Unknown"));
				} else {
					mMap.put("details1", String.format(VRUtil.durationToString(duration)));
				}
				mMap.put("details2", String.format("%.3fMB", sizem));
				mValues.add(mMap);
			}
			mAdapter = new VRListAdapter(getActivity(),
					mValues, R.layout.list_array, new String[] { "image", "title", "details1", "details2" },
					new int[] { R.id.icon_playing, R.id.text11, R.id.text21, R.id.text22 });
			
			setListAdapter(mAdapter);
		}
	}
	
	/**
	 * Overrides the callback set from the activity in onAttach.
	 */
	public void setCallBack(CallBack callback) {
		mCallBack = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		log("onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		log("onDestroyView");
		// Releases the cursor along with the view; initList makes a new collector when the view is
		// created again.
		if (mVoiceDataCollector != null) {
			mVoiceDataCollector.closeCursor();
			mVoiceDataCollector = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Dropping these references means the list methods below must not be called after
		// destruction.
		mListView = null;
		mCallBack = null;
		mMap = null;
		mValues = null;
		
		super.onDestroy();
	}
	
	public void setList() {
		log("setList");
		// Depends on initList having created mVoiceDataCollector.
		int listCount = mVoiceDataCollector.getCount();
		if (listCount != 0) {
			// Keeps the stored index in range; for example, index 5 with 3 items becomes 2.
			if (mCallBack.onGetCurrentItem() >= listCount) {
				mCallBack.onSetCurrentItem(listCount-1);
			}
			mListView = getListView();
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mListView.clearChoices();
			mListView.setFocusable(true);
			mListView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_dark));
			mListView.setDividerHeight(2);
			
			// Checking the stored item highlights it, since single-choice mode allows one checked
			// row.
			mListView.setItemChecked(mCallBack.onGetCurrentItem(), true);
			mListView.setSelected(true);
			mListView.setSelection(mCallBack.onGetCurrentItem());
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// Only reports a click that moves the selection.
					if (position != mCallBack.onGetCurrentItem()) {
						mCallBack.onSetCurrentItem(position);
					}
				}
			});
			// Long-press popups are wired up only when the host is not in pick mode.
			if (!mCallBack.onGetPickMode()) {
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Playback is cancelled before the selection moves, and the popup then gets
					// the pressed position and the adapter.
					mCallBack.onIfPlayCancel();
					
					mCallBack.onSetCurrentItem(position);
					
					mListView.setItemChecked(position, true);
					mCallBack.onShowLongClickPopup(position,mAdapter);
					return true;
				}
			});
			}
		}
	}
	
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Toggles the checked, focus and selected state of the host's current row together, and needs
	 * mListView to have been set by setList.
	 */
	public void setListViewFocusable(boolean isFocusable) {
		mListView.setItemChecked(mCallBack.onGetCurrentItem(), isFocusable);
		mListView.setFocusable(isFocusable);
		mListView.setSelected(isFocusable);
		mListView.setSelection(mCallBack.onGetCurrentItem());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void log(String msg) {
		String TAG = "VoiceRecorder : FragmentForList";
		Log.i(TAG, msg);
	}
	public boolean hasListFocused() {
		// True when any row is checked, which in single-choice mode means exactly one.
		return mListView.getCheckedItemCount() > 0 ? true : false;
	}

	public void refreshItemView(int position) {
		log("refreshItemView");
		
		// Does nothing before initList has built an adapter.
		if (mAdapter != null) {
			mAdapter.refreshItemView(position);
		}
	}
	/**
	 * Implemented by the host, which owns the current-item index, playback and the long-press
	 * popup.
	 */
	public interface CallBack {
		int onGetCurrentItem();
		void onIfPlayCancel();
		void onSetCurrentItem(int isCurrentSettedItem);
		void onShowLongClickPopup(int position, ListAdapter adapter);
		boolean onGetPickMode();
		void onChangeAttachBtnState(boolean adapterChanged);
	};
}
