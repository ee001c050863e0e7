/*
 * Shows an empty-list screen whose only menu action is record. On each resume it reloads the voice
 * data through a new VoiceDataCollector and, if any recordings exist, finishes itself and opens
 * ListPlayerActivity instead. Back, home and record all just finish the activity. The collector's
 * cursor is closed before each reload and again in onDestroy.
 */
package com.almero.app.voicerecorder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

public class EmptyListActivity extends Activity {

    private VoiceDataCollector mVoiceDataCollector = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_list);
        ActionBar actionBar = getActionBar();
        // The raw value is a bitmask of ActionBar display option flags.
        actionBar.setDisplayOptions(14);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_actions, menu);
		// With no recordings, record is the only action left visible; every other item is hidden.
		menu.findItem(R.id.action_record).setVisible(true);
		menu.findItem(R.id.action_delete).setVisible(false);
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.action_list).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_upload).setVisible(false);
		menu.findItem(R.id.action_attach).setVisible(false);
		menu.findItem(R.id.action_view_safebox).setVisible(false);
		menu.findItem(R.id.action_export).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        VRUtil.detectCallState(this);

        // Closes the cursor held by the collector from the previous resume before replacing it.
        if (mVoiceDataCollector != null) {
            mVoiceDataCollector.closeCursor();
            mVoiceDataCollector = null;
        }

        mVoiceDataCollector = new VoiceDataCollector(this);
        mVoiceDataCollector.loadVoiceArray();
        
        // Example: one saved recording gives a count of 1, so this screen finishes and the list
        // player opens; finish() only schedules the close, so startActivity still runs.
        if (mVoiceDataCollector.getCount() > 0 ) {
        	log("onResume : getCount() = " + mVoiceDataCollector.getCount());
        	finish();
        	Intent i = new Intent(EmptyListActivity.this, ListPlayerActivity.class);
        	startActivity(i); 
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onResume having created the collector; the cursor is closed so it is not left
        // open.
        mVoiceDataCollector.closeCursor();
        mVoiceDataCollector = null;
    }	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Record, like home, just finishes this screen.
		case R.id.action_record:
        	finish();
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	@Override
    public void onBackPressed() {      
        finish(); 
    }


	private void log(String msg){

		String TAG = "VoiceRecorder : EmptyListActivity";
		if(VRConst.DEBUG){
			Log.i(TAG, msg);
		}
	}
	
	
	
	
}
