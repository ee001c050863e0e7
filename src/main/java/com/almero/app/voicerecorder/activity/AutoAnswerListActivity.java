package com.almero.app.voicerecorder.activity;

import com.almero.app.voicerecorder.fragments.FragmentForPlay;

/**
 * The list and player opened from the auto-answer notification (action RECORD_LIST_SOUND on
 * ListPlayerActivity): the same screen, with the player in auto-answer mode, so no editing.
 */
public class AutoAnswerListActivity extends ListPlayerActivity {

	@Override
	public void setPlayFragment(int resource, String tag) {
		super.setPlayFragment(resource, tag);
		getFragmentManager().executePendingTransactions();
		((FragmentForPlay) getFragmentManager().findFragmentByTag(tag)).setAutoAnswerFlag(true);
	}
}
