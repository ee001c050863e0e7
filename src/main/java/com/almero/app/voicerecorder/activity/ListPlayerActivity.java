/*
 * Shows the recordings as a list next to or above a player. It lets the user play, attach, delete,
 * upload, share, export or move the selected one, and keeps the selection stable while the media
 * store changes. onCreate loads the recordings through VoiceDataCollector, and from then on ids,
 * paths and names are read from VRUtil arrays using mSelectedVoiceItem as the shared index. The
 * list and play fragments reach that index and the player through the callback interfaces. onPause
 * saves the selection to a private preference file and onResume compares it with a fresh load. A
 * media store observer and a scan receiver trigger reloads, and playback is driven through the
 * service binder that VRUtil returns.
 */
package com.almero.app.voicerecorder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.adapter.EditLoadingProgressDialogAdapter;
import com.almero.app.voicerecorder.adapter.ListLongClickPopupAdapter;
import com.almero.app.voicerecorder.adapter.LoadingProgressDialogAdapter;
import com.almero.app.voicerecorder.adapter.MediaScanningDialogAdapter;
import com.almero.app.voicerecorder.adapter.VRListAdapter;
import com.almero.app.voicerecorder.fragments.FragmentForList;
import com.almero.app.voicerecorder.fragments.FragmentForPlay;
import com.almero.app.voicerecorder.service.VREditLoadingThread;
import com.almero.app.voicerecorder.service.VRLoadingThread;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for both fragments, the list adapter, the long-click popup and two
 * loading dialog adapters, so all of them read and change the same selection and player through
 * this activity.
 */
public class ListPlayerActivity extends Activity implements FragmentForPlay.CallBack, FragmentForList.CallBack, 
                                                     VRListAdapter.Callback,
														LoadingProgressDialogAdapter.Callback,
														ListLongClickPopupAdapter.Callback,
                                                     EditLoadingProgressDialogAdapter.Callback {
    private FragmentForList mListFragment = null;
    private FragmentForPlay mPlayFragment = null; 
    /**
     * Index into the VRUtil item arrays of the current recording. -1 means not set yet;
     * loadVoiceListInfo turns it into 0 or clamps it to count-1.
     */
    private int mSelectedVoiceItem = -1;
    private VoiceDataCollector mVoiceDataCollector = null; 
    private SharedPreferences mCache = null;
    /**
     * Set by loadVoiceListInfo when no recording exists. Once true the activity is finishing, so
     * layout setup in onCreate and the rebuild in updateListState are skipped.
     */
    private boolean mEmptyListFlag = false;
    /**
     * Lets the first onResume after onCreate skip findChangeListState, because onCreate has just
     * loaded the list and no saved state from onPause exists yet.
     */
    private boolean mIsFirstConnection = true;  
    /**
     * True when started with ACTION_PICK. The attach item then replaces record and delete, a
     * separate set of preference keys is used, and the chosen item is returned as the activity
     * result.
     */
    private boolean mPickMode = false;

    /**
     * Guards onOptionsItemSelected against repeated taps. It is set when an action leaves the
     * screen, set again each time the menu is prepared and cleared 250 ms later, and cleared in
     * onResume and when a call rings.
     */
    private boolean mKeyLock = false;
    private Menu mMenu;
    private Handler updateListHandler = new Handler();
    /**
     * True while a reload is already posted on updateListHandler, so a burst of media store
     * changes collapses into a single reload.
     */
    private boolean updateListLock = false;
    private ContentResolver mResolver;
    private MediaScanningDialogAdapter mLoadingDialogAdapter; 
    /**
     * Built in registWakeLock only for a non-empty list; screenOn and screenOff hand it to VRUtil.
     */
    private PowerManager.WakeLock mWakeLock; 
    private LoadingProgressDialogAdapter mLoadingProgressDialogAdapter;
    private VRLoadingThread mVRLoadingThread;
    private EditLoadingProgressDialogAdapter mEditLoadingProgressDialogAdapter; 
    private VREditLoadingThread mLoadingThread;
    private ListLongClickPopupAdapter mPopupAdapter;
    private NfcAdapter mNfcAdapter;
    /**
     * onActivityResult handles RESULT_VERIFY_OK, RESULT_ENROL_OK and RESULT_ADD_ENROL_OK the same
     * way as RESULT_OK.
     */
    private static final int RESULT_OTHER_APP_FINGERSCAN_FAIL = 101;
    private static final int RESULT_VERIFY_OK = 31;
    private static final int RESULT_ENROL_OK = 32;
    private static final int RESULT_ADD_ENROL_OK = 33;
    
    private TelephonyManager mTelephonyManager;

    // Media store changes are batched: the list is reloaded one second after the first change
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        // Only the first change of a burst posts the task; later ones are ignored until
        // updateListTask clears the lock, so the reload runs 1000 ms after that first change.
        // removeCallbacks drops any earlier post so that only one is pending.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            log("onChange : updateListLock = " + updateListLock);
            if(!updateListLock) {
                updateListHandler.removeCallbacks(updateListTask);
                updateListLock = true;
                updateListHandler.postDelayed(updateListTask, 1000);
            }
        }
    };

    /**
     * Reloads the recordings unless a media scan is flagged as running, keeping the selection on
     * the same media store id. It remembers the id at the current index, reloads, then searches
     * for that id. While a scan is flagged the reload is skipped; runMediaScannerObserver posts
     * the task again once the scan ends. The lock is released in every case so the next change can
     * schedule again.
     */
    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            log("updateListTask : ScanningState = " + VRUtil.getMediaScanningState(ListPlayerActivity.this));
            if(!VRUtil.getMediaScanningState(ListPlayerActivity.this)) {
                int preSelectedVoiceItem = mSelectedVoiceItem;
                int preCount = mVoiceDataCollector.getCount();
                int preItemId = -1;
                // The id is read only while the old index lies inside the old count; otherwise
                // preItemId stays -1 and selectPreloadItemById resets the selection to 0.
                if(preCount > mSelectedVoiceItem) {
                    preItemId = VRUtil.mVoiceItemId[mSelectedVoiceItem];
                }
                loadVoiceData();
                selectPreloadItemById(preItemId);
                log("updateListTask : preCnt = " + preCount + ", currentCnt = " +
                        mVoiceDataCollector.getCount());
                log("updateListTask : preSelectedVoiceItem = " + preSelectedVoiceItem +
                        ", mSelectedVoiceItem = " + mSelectedVoiceItem);
                // The fragments are rebuilt only if the count or the resulting index changed.
                // Example: deleting an item above the selection moves id 42 from index 3 to 2, so
                // updateListState runs; a reload with identical results leaves the views as they
                // are.
                if(preCount != mVoiceDataCollector.getCount() ||
                   preSelectedVoiceItem != mSelectedVoiceItem) {
                    updateListState();
                }
            }
            updateListLock = false;
        }
    };

    /**
     * The intent is read first so pick mode and the requested index are known before
     * loadVoiceListInfo clamps the index. The list is loaded before deleteSDCardErrorFile, which
     * deletes through mVoiceDataCollector. getIntentInfo or loadVoiceListInfo may already have
     * called finish; the remaining steps still run, and the receivers registered here are released
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        log("onCreate");
        getIntentInfo();
        registerRemoteControlReceiver();
        registerBumperReceiver();
        mLoadingDialogAdapter = new MediaScanningDialogAdapter(this);
        loadVoiceData();
        deleteSDCardErrorFile(); 
        loadVoiceListInfo();
         
        if(!mEmptyListFlag) {
            registWakeLock();
            preLoadLayoutSearch();
            setCustomView();
            startLayout();  
            getActionBarSettings();
        }
       
        // Menu actions stay blocked until onResume clears the key lock.
        setKeyLock(true);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Register PhoneState Listener
        registerTelephonyListener();        
        
    }
    
    /**
     * Re-inflating the layout replaces the fragment containers, which is why
     * onConfigurationChanged adds new fragments right after calling this.
     */
    public void setCustomView() {
        log("setCustomView()");
        setContentView(R.layout.list_player_main);
        adjustMainLayout();
    }

    /**
     * In pick mode home-as-up is turned off; otherwise the home item is shown as up and
     * onOptionsItemSelected treats it as back.
     */
    public void getActionBarSettings() {        
        if(mPickMode) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        }

        getActionBar().setTitle(R.string.list);
    }
    
    /**
     * Any non-null action takes the VoicePathIndex extra as the initial selection, with 0 as the
     * default. ACTION_PICK turns on pick mode. The RECORD_LIST_SOUND action never shows the list.
     * Outside a call it clears the call-recording notification and opens AutoAnswerListActivity;
     * during a call it shows a toast. In both cases this activity finishes. With a null action
     * mSelectedVoiceItem stays -1, and loadVoiceListInfo later sets it to 0.
     */
    public void getIntentInfo() {
        log("getIntentInfo()");
        Intent intent = getIntent();
        String action = intent.getAction();
        
        if(action != null) {
            mSelectedVoiceItem = intent.getIntExtra("VoicePathIndex", -1);
            if(mSelectedVoiceItem == -1) {
                mSelectedVoiceItem = 0; 
            }

            if(action.contentEquals(Intent.ACTION_PICK)) {
                mPickMode = true;
            }
            else if(action.contentEquals("com.almero.app.voicerecorder.RECORD_LIST_SOUND")) {
                if(!VRUtil.isCallState(this)) {
                    notifyCallRecClear(this, 0);
                    Intent i = new Intent(this,AutoAnswerListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(i);
                }
                else {
                    VRUtil.showToast(getApplicationContext(), getString(R.string.unable_usingPVM));
                }
                finish();
            }
        }
    }
        
        /**
         * The extra always names VRConst.AUTOANSWER_RECORDING_NOTIFICATION as the notification to
         * clear, whatever is passed as caller.
         */
        void notifyCallRecClear(Context ctx, int caller) {
            Intent i = new Intent();
            i.setAction("com.almero.app.voicerecorder.RECORD_NOTI_CLEAR");
            i.putExtra("com.almero.app.voicerecorder.Caller", VRConst.AUTOANSWER_RECORDING_NOTIFICATION);   
            ctx.sendBroadcast(i);
        }
        
    /**
     * Opens the cache preferences and picks up fragments that the fragment manager already holds
     * under the PlayFragment and ListFragment tags, returning true if either exists. onCreate
     * ignores the result, and startLayout then replaces both with new instances.
     */
    public boolean preLoadLayoutSearch() {
        boolean fragment_status = false;
        mCache = getSharedPreferences("cache", MODE_PRIVATE);
        if(((FragmentForPlay)getFragmentManager().findFragmentByTag("PlayFragment") != null) ||
                ((FragmentForList)getFragmentManager().findFragmentByTag("ListFragment") != null)) {
            fragment_status = true;
            if(((FragmentForPlay)getFragmentManager().findFragmentByTag("PlayFragment") != null))  {
                mPlayFragment = (FragmentForPlay)getFragmentManager().findFragmentByTag("PlayFragment");
            }
            if(((FragmentForList)getFragmentManager().findFragmentByTag("ListFragment") != null)) {
                mListFragment = (FragmentForList)getFragmentManager().findFragmentByTag("ListFragment");
            }
        }
        return fragment_status;
    }
        
    
    /**
     * The container ids and tags must match the ones used in preLoadLayoutSearch and
     * onConfigurationChanged, since fragments are looked up by these tags.
     */
    public void startLayout() {
        log("startLayout");
        setListFragment(R.id.record_list, "ListFragment");  
        setPlayFragment(R.id.record_player, "PlayFragment");
    }
    
    public void setListFragment(int resource, String tag) {
        log("setListFragment");  
        // The new instance replaces the field at once, so every later callback reaches this
        // fragment even before the transaction is executed.
        mListFragment = new FragmentForList();
        FragmentTransaction listFT = getFragmentManager().beginTransaction();
        listFT.replace(resource, mListFragment, tag);
        // commitAllowingStateLoss does not throw when the activity state has already been saved;
        // in that case the change may be lost on restore instead.
        listFT.commitAllowingStateLoss();
    }
    
    public void setPlayFragment(int resource, String tag) {
        log("setPlayFragment");
        mPlayFragment = new FragmentForPlay();
        FragmentTransaction playFT = getFragmentManager().beginTransaction();
        playFT.replace(resource, mPlayFragment, tag); 
        playFT.commitAllowingStateLoss(); 
    }
    
    /**
     * Closes the previous collector's cursor before replacing it, so repeated reloads from the
     * observer, onResume and updateListTask do not leave cursors open.
     */
    public void loadVoiceData() {
        if (mVoiceDataCollector != null) {
            mVoiceDataCollector.closeCursor();
            mVoiceDataCollector = null;
        }
        mVoiceDataCollector = new VoiceDataCollector(this);
        mVoiceDataCollector.loadVoiceArray();
    }
    
    /**
     * With no recordings it shows a toast and finishes; outside pick mode it first switches the
     * service back to recorder mode. Otherwise it clamps the selection: for example index 7 with 5
     * recordings becomes 4, and -1 becomes 0.
     */
    public void loadVoiceListInfo() {
        log("loadVoiceListInfo: getCount()=" + mVoiceDataCollector.getCount());

        if(mVoiceDataCollector.getCount() == 0) {
        	mEmptyListFlag = true;
            if(mPickMode == true) {
                VRUtil.showToast(this,getString(R.string.no_data));
                finish();
            }
            else {
                VRUtil.showToast(this,getString(R.string.no_data));
                VRUtil.setServiceMode(this,VRConst.SERVICE_CONTROL_RECORDER);
                finish();          
            }
        }
        else {
            log("loadVoiceListInfo: mSelectedVoiceItem=" + mSelectedVoiceItem);

            if (mSelectedVoiceItem != -1) {
                if (mSelectedVoiceItem >= mVoiceDataCollector.getCount()) {
                    mSelectedVoiceItem = mVoiceDataCollector.getCount() -1;
                }
                
            } else {
                mSelectedVoiceItem = 0;
            }
        }   
    }
    
    /**
     * Stores count, id and index of the selection so findChangeListState can tell on the next
     * resume whether the list changed meanwhile. Pick mode writes its own key set, so a picker
     * session does not overwrite the normal list's saved state. commit writes synchronously before
     * onPause goes on.
     */
    public void savePrefData() {
        if(mCache == null) {
            mCache = getSharedPreferences("cache", MODE_PRIVATE);
        }  
        log("savePrefData");             

        SharedPreferences.Editor editor = mCache.edit();
        
        if(mPickMode == true) {
            editor.putInt("preFinishedListCountForPickMode", mVoiceDataCollector.getCount());
            editor.putInt("preFinishedItemIdForPickMode", VRUtil.mVoiceItemId[mSelectedVoiceItem]);
            editor.putInt("preFinishedItemIndexForPickMode", mSelectedVoiceItem);
        }
        else {
            editor.putInt("preFinishedListCount", mVoiceDataCollector.getCount());
            editor.putInt("preFinishedItemId", VRUtil.mVoiceItemId[mSelectedVoiceItem]);
            editor.putInt("preFinishedItemIndex", mSelectedVoiceItem);
        }    
        editor.commit();
    }

    /**
     * Writes -1 to the three keys of the chosen mode. findChangeListState reads -1 as no saved id,
     * which selectPreloadItemById turns into index 0.
     */
    public void clearPrefData(boolean bForPickMode) {
        log("clearPrefData : bForPickMode = " + bForPickMode);
        if(mCache == null) {
            mCache = getSharedPreferences("cache", MODE_PRIVATE);
        }    
        SharedPreferences.Editor editor = mCache.edit();
        
        if(bForPickMode == true) {
            editor.putInt("preFinishedListCountForPickMode", -1);
            editor.putInt("preFinishedItemIdForPickMode", -1);
            editor.putInt("preFinishedItemIndexForPickMode", -1);
        }
        else {
            editor.putInt("preFinishedListCount", -1);
            editor.putInt("preFinishedItemId", -1);
            editor.putInt("preFinishedItemIndex", -1);
        }    
        editor.commit();
    }

    /**
     * Runs on each resume after the first. It reloads the recordings and compares them with what
     * onPause saved. If the count is equal and the saved index still holds the saved id, only the
     * current row is redrawn. Otherwise open long-click or delete popups are closed, because they
     * refer to the old rows. The selection moves to the saved id and the fragments are rebuilt.
     * Example: 5 saved, 6 now, saved id found at index 2, so the selection becomes 2 and the list
     * is reloaded.
     */
    public void findChangeListState() {       
        mCache = getSharedPreferences("cache", MODE_PRIVATE);
        int preItemId, preItemIndex, preCount;
              
        loadVoiceData();       
        if(mPickMode == true) {
            preItemId = mCache.getInt("preFinishedItemIdForPickMode", -1);
            preItemIndex = mCache.getInt("preFinishedItemIndexForPickMode", -1);
            preCount = mCache.getInt("preFinishedListCountForPickMode", -1);
        }
        else {
            preItemId = mCache.getInt("preFinishedItemId", -1);
            preItemIndex = mCache.getInt("preFinishedItemIndex", -1);
            preCount = mCache.getInt("preFinishedListCount", -1);
        }
        // Cleared right after reading, so a later resume that was not preceded by a save does not
        // compare against stale values.
        clearPrefData(mPickMode); 
        
        log("findChangeListState : preCount = " + preCount + ", currentCnt = "+
                mVoiceDataCollector.getCount());
        // Player or List state (not change)
        if((preCount == mVoiceDataCollector.getCount())&&
           ((VRUtil.mVoiceItemId[preItemIndex] == preItemId))) {
            refreshCurrentItemView();
        }
        // list or player state  --> player state (change)
        else {
            if(mPopupAdapter != null && mPopupAdapter.isShowPopup()) {
                mPopupAdapter.dismissPopup();
            }
            if(mPopupAdapter != null && mPopupAdapter.isShowDeletePopup()) {
                mPopupAdapter.dismissDeletePopup();
            }
            selectPreloadItemById(preItemId);                       
            updateListState(); 
        }
    }
    
    /**
     * Linear search over the loaded ids. If the id is gone, the previous index is kept, and
     * loadVoiceListInfo clamps it when updateListState runs. If the same id occurred twice, the
     * last match would win.
     */
    public void selectPreloadItemById(int id) {        
        if(id == -1) {
            mSelectedVoiceItem = 0;
        }
        else {
            for(int i=0;i<mVoiceDataCollector.getCount();i++) {  
                if(VRUtil.mVoiceItemId[i] == id) {
                    mSelectedVoiceItem = i;
                }
            }
        }
    }
    
    /**
     * Stops any active playback first, since the playing index may now point to another file, and
     * releases the screen wake lock. loadVoiceListInfo then revalidates the selection and may
     * finish the activity if the list became empty. Only otherwise the list is rebuilt, and when
     * the player is idle it shows the new current item, the row is redrawn and the buttons are
     * updated.
     */
    public void updateListState() {
        if(VRUtil.getVRServiceBinder() != null &&
           VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
            VRUtil.getVRServiceBinder().voiceStop();
            screenOff();
        }
        loadVoiceListInfo();
        if(!mEmptyListFlag) {
            mListFragment.initList();
            mListFragment.setList();
            if(VRUtil.getVRServiceBinder() != null &&
               VRUtil.getVRServiceBinder().getPlayerState() == VRConst.NONESTATE) {
                // change button image
                mPlayFragment.setCurrentPlayItemInfo();
                refreshCurrentItemView();
                mPlayFragment.changeButtonState();
            } 
        }
    }
    
    /**
     * This activity handles configuration changes itself instead of being recreated. It
     * re-inflates the layout, then adds new fragments for whichever containers the new layout
     * holds. Open popups are dismissed and created again for the current item so they are rebuilt
     * for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        setCustomView();
        getActionBar().setTitle(R.string.list);
        if(mMenu != null) {
            invalidateOptionsMenu();
        } 
        
	if(findViewById(R.id.record_list) != null) {
            setListFragment(R.id.record_list, "ListFragment");
            
        }
        if(findViewById(R.id.record_player) != null) {
            setPlayFragment(R.id.record_player, "PlayFragment"); 
            
        }
        if(mPopupAdapter != null && mPopupAdapter.isShowPopup()) {
            mPopupAdapter.dismissPopup();
            mPopupAdapter.createPopup(mSelectedVoiceItem);
        }
        if(mPopupAdapter != null && mPopupAdapter.isShowDeletePopup()) {
            mPopupAdapter.dismissDeletePopup();
            mPopupAdapter.createDeletePopup(mSelectedVoiceItem);
        }
    }
    
    /**
     * Only landscape is changed: the root turns horizontal and both panes get width 0 with weight
     * 50, so they split the width equally. Portrait keeps the layout file's parameters.
     */
    public void adjustMainLayout() {
        log("adjustMainLayout");
        
        LinearLayout.LayoutParams list_param = (LinearLayout.LayoutParams) findViewById(R.id.list_parentlayout).getLayoutParams();
        LinearLayout.LayoutParams player_param = (LinearLayout.LayoutParams) findViewById(R.id.player_parentlayout).getLayoutParams();

        if(isLandscape()) {
            ((LinearLayout)findViewById(R.id.list_player_main_layout)).setOrientation(LinearLayout.HORIZONTAL);
            list_param.width = 0;
            list_param.height = LinearLayout.LayoutParams.MATCH_PARENT;
            list_param.weight = 50;
            
            player_param.width = 0;
            player_param.height = LinearLayout.LayoutParams.MATCH_PARENT;
            player_param.weight = 50;
            player_param.topMargin = 0;  
            
            findViewById(R.id.list_parentlayout).setLayoutParams(list_param);
            findViewById(R.id.player_parentlayout).setLayoutParams(player_param);
        }
    }

    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed while held; acquiring and releasing
     * happens through screenOn and screenOff.
     */
    public void registWakeLock() {
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"VoiceRecorder");  
    }
    
    public boolean isLandscape() {
        return (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) ? true : false;
    }

    public boolean isRoataion() {
        return (getResources().getConfiguration().orientation ==
               Configuration.ORIENTATION_PORTRAIT) ? true :
               (isLandscape() ? true : false);
    
    }
    
    /**
     * mMenu is kept so callbacks, receivers and handlers can change item visibility later, outside
     * the menu callbacks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        log("onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_actions, menu);
        mMenu = menu;
                      
        changeOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Every time the menu is prepared the key lock is set and cleared 250 ms later, so a tap
     * arriving as the menu appears is ignored. The view and export items follow the
     * persist.finger.bumper.state property. With 1 they are shown only when a binder exists and it
     * is not playing; with 0 they are hidden; any other value leaves them untouched.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        log("onPrepareOptionsMenu");
        setKeyLock(true);
        keyUnlockHandler.sendEmptyMessageDelayed(0, 250);
        int state = SystemProperties.getInt("persist.finger.bumper.state", 0);
        if(state==1) {
            if((VRUtil.getVRServiceBinder() != null && 
                VRUtil.getVRServiceBinder().getPlayerState() != VRConst.PLAYSTATE)) {
                mMenu.findItem(R.id.action_view_safebox).setVisible(true);
                mMenu.findItem(R.id.action_export).setVisible(true);
            } 
            else {
                mMenu.findItem(R.id.action_view_safebox).setVisible(false);
                mMenu.findItem(R.id.action_export).setVisible(false);
            }
        }else if(state==0){
            mMenu.findItem(R.id.action_view_safebox).setVisible(false);
            mMenu.findItem(R.id.action_export).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * If the menu does not exist yet, it retries every 200 ms through optionMenuHandler until it
     * does. Pick mode shows attach and hides record and delete; upload also needs VRUtil.getBUA.
     * Afterwards onChangeOptionMenuState enables the items during a call, or hides them while
     * playing.
     */
    public void changeOptionsMenu() {
        log("changeOptionsMenu");
        if(mMenu == null) {                           
            log("changeOptionsMenu : mMenu == null");
            optionMenuHandler.sendEmptyMessageDelayed(0, 200);
        }
        else {
            mMenu.findItem(R.id.action_record).setVisible(!mPickMode);
            mMenu.findItem(R.id.action_list).setVisible(false);
            mMenu.findItem(R.id.action_settings).setVisible(false); 
            mMenu.findItem(R.id.action_delete).setVisible(!mPickMode);
            mMenu.findItem(R.id.action_upload).setVisible(VRUtil.getBUA()?!mPickMode:false);
            mMenu.findItem(R.id.action_attach).setVisible(mPickMode);
            
            int state = SystemProperties.getInt("persist.finger.bumper.state", 0);
            if(state==1) {
                mMenu.findItem(R.id.action_view_safebox).setVisible(!mPickMode);
                mMenu.findItem(R.id.action_export).setVisible(!mPickMode);
            }else if(state==0){
                mMenu.findItem(R.id.action_view_safebox).setVisible(false);
                mMenu.findItem(R.id.action_export).setVisible(false);
            }
            
            if(VRUtil.isCallState(this))
                onChangeOptionMenuState(true);
            else if(VRUtil.getVRServiceBinder() != null 
                    && VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE) {
                onChangeOptionMenuState(false);
            }
        }       
    }
    
    
    /**
     * Any item other than home stops active playback first, even when the key lock then ignores
     * the tap and false is returned. While the lock is clear, each action that leaves the screen
     * sets it first so a second tap cannot start it twice. Delete, export and share are refused
     * with a toast while the transfer service exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean takeaction = false;        

        if(item.getItemId() != android.R.id.home && VRUtil.getVRServiceBinder() != null &&
           VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
            mPlayFragment.stopPlay(false);
        }
        if(!getKeyLock()) {
            switch(item.getItemId()) {
                
                case android.R.id.home:
                    setKeyLock(true);
                    onBackPressed();
                    break;
                case R.id.action_record:
                    setKeyLock(true);
                    VRUtil.setServiceMode(this,VRConst.SERVICE_CONTROL_RECORDER);
                    finish();
                    break;
               
                case R.id.action_delete:
                    if(VRUtil.getVRTransferServiceExsit(this)) {
                        VRUtil.showToast(this, getString(R.string.delete_start_failed));
                    }
                    else {
                        setKeyLock(true);
                        Intent i = new Intent(this, DeleteUploadListActivity.class);
                        // The mode is passed as the intent type string. CLEAR_TOP together with
                        // SINGLE_TOP brings back an existing instance of that activity instead of
                        // stacking another one.
                        i.setType("DELETEMODE");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);   
                        startActivity(i);
                    }
                    break; 

                case R.id.action_attach:
                    setKeyLock(true);
                    // The chosen recording is returned to the caller as its media store row URI.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, VRUtil.mVoiceItemId[mSelectedVoiceItem]);
                    setResult(Activity.RESULT_OK, new Intent().setData(uri));
                    finish();
                    break;
                case R.id.action_upload:
                    setKeyLock(true);
                    Intent i = new Intent(this, DeleteUploadListActivity.class);
                    i.setType("UPLOADMODE");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);   
                    startActivity(i);
                    
                    break;
                 // setLockRecentApp(true) is set before leaving, and onResume sets it back to
                 // false. When secret mode is locked, the lockscreen action is started for a
                 // result and onActivityResult opens the viewer after success; when it is
                 // unlocked, the viewer is opened directly.
                 case R.id.action_view_safebox:
                     {
                         setKeyLock(true);

                         VRUtil.setLockRecentApp(this, true);

                         if(!VRUtil.isSecretModeUnLock(this)) {
                         try {
                             Intent intent = new Intent();
                             intent.setAction("com.almero.app.safebox.lockscreen");
                             startActivityForResult(intent, VRConst.REQUEST_FINGERSCAN_VIEWSAFEBOX);
                         } catch (Exception ex) {
                             VRUtil.showToast(this, getString(R.string.excute_error));
                         }
                     } 
                         else    {   
                             Intent mIntent = new Intent();
                             mIntent.setClassName("com.almero.app.safebox.view.voicerec", 
                                     "com.almero.app.safebox.view.voicerec.activity.ListPlayerActivity");
                             mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                             mIntent.setAction(Intent.ACTION_MAIN);
                             try {
                                 startActivity(mIntent);
                             } catch (ActivityNotFoundException e) {
                                 VRUtil.showToast(this,getString(R.string.excute_error));
                             }
                         }     
                     }
                     break;
                // The multi-item export goes to DeleteUploadListActivity in EXPORTMODE directly
                // when unlocked, or after the lockscreen returns success for
                // REQUEST_FINGERSCAN_MOVESEFEBOX_MULTY.
                case R.id.action_export:
                    if(VRUtil.getVRTransferServiceExsit(this)) {
                        VRUtil.showToast(this, getString(R.string.transfer_start_failed));
                    }
                    else {
                        setKeyLock(true);

                        if(VRUtil.isSecretModeUnLock(this)) {
                            Intent exportIntent = new Intent(this, DeleteUploadListActivity.class); 
                            exportIntent.setType("EXPORTMODE");
                            exportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(exportIntent);           
                        }
                        else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.almero.app.safebox.lockscreen");
                            startActivityForResult(intent,VRConst.REQUEST_FINGERSCAN_MOVESEFEBOX_MULTY); 

                        } catch (Exception e) {
                            VRUtil.showToast(this, getString(R.string.excute_error));
                        }
                    }
                    }
                    break;
                case R.id.action_share:
                        if(VRUtil.getVRTransferServiceExsit(this)) {
                            VRUtil.showToast(this, getString(R.string.share_start_failed));
                        }
                        else {
                            setKeyLock(true);
                            Intent intent = new Intent(this, DeleteUploadListActivity.class);
                            intent.setType("SHAREMODE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);   
                            startActivity(intent);
                        }
                    break;

            }
            
          
                // Reached for every item while unlocked, including the ones already handled above,
                // so the returned value comes from the platform's default handling.
                takeaction = super.onOptionsItemSelected(item);
            
        }
        return takeaction;
    }
    
    /**
     * Binds to the service in player mode and registers the scan receiver and the media store
     * observer; onPause undoes all three. checkMediaScannerObserver clears a scan flag that
     * outlived its scan before the list is compared. Later resumes call findChangeListState, which
     * has to reload because onPause closed the collector's cursor.
     */
    @Override
    protected void onResume() {
        super.onResume();  
        
        log("onResume : mIsFirstConnection = " + mIsFirstConnection +
            ", getVRServiceBinder = " + VRUtil.getVRServiceBinder());
        
        setKeyLock(false);
      
        VRUtil.setHasWindowFocusAfterNsec(true);
       	    	
        VRUtil.bindToService(this,VRConst.SERVICE_CONTROL_PLAYER);
        VRUtil.registerMediaScannerDetectReceiver(this, mediaScanningReceiver);
        checkMediaScannerObserver();
        mResolver = getContentResolver();
        mResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        if(mIsFirstConnection) {
            mIsFirstConnection = false;
        }
        else {
            findChangeListState();
        }
        VRUtil.setLockRecentApp(this,false);

        // During a call the menu items are shown enabled.
        if(VRUtil.isCallState(this))
            onChangeOptionMenuState(true);
    }

    /**
     * Called when the list selects another row. If the player is active it is made unclickable and
     * stopped, then it shows the new item and becomes clickable again. Without the player
     * container only the index changes.
     */
    @Override
    public void onSetCurrentItem(int item) {
        log("onSetCurrentItem : item =" + item);
        mSelectedVoiceItem = item;
        if(findViewById(R.id.record_player) != null) {
            if(VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
                mPlayFragment.setClickable(false);  
                mPlayFragment.stopPlay(false); 
            }
           
            mPlayFragment.setCurrentPlayItemInfo();
            mPlayFragment.setClickable(true);
            refreshCurrentItemView();
        }
    }
    
    @Override
    public void refreshCurrentItemView() {
        // Redraws only the selected row.
        mListFragment.refreshItemView(mSelectedVoiceItem);
    }

    @Override
    public void screenOn() {
        VRUtil.screenOn(mWakeLock);
   
    }

    @Override
    public void screenOff() {
        VRUtil.screenOff(mWakeLock);
    
    }

    @Override
    public int onGetCurrentItem() {
        return mSelectedVoiceItem;
       
    }

    @Override
    public String onGetTitle() {
        // Name at the current index in VRUtil's name array.
        return VRUtil.mVoiceItemName[mSelectedVoiceItem];
       
    }
    
    /**
     * true shows record, delete and share with their normal icons, while false hides them. The
     * view and export items follow state only when the bumper property is 1 and are hidden
     * otherwise. The attach item is enabled or disabled to match.
     */
    @Override
    public void onChangeOptionMenuState(boolean state) {
        log("onChangeOptionMenuState : state =" + state);
        if(mMenu == null) {
            log("onChangeOptionMenuState : mMenu == null");
        }
        else {
            mMenu.findItem(R.id.action_record).setVisible(state);
            mMenu.findItem(R.id.action_delete).setVisible(state);
            mMenu.findItem(R.id.action_share).setVisible(state);
            
            if(state == true) {
                mMenu.findItem(R.id.action_record).setIcon(R.drawable.actionbar_icon_add_w);
                mMenu.findItem(R.id.action_delete).setIcon(R.drawable.actionbar_icon_delete_w); 
                mMenu.findItem(R.id.action_share).setIcon(R.drawable.actionbar_icon_share_w);
            }
            else {
                mMenu.findItem(R.id.action_record).setIcon(R.drawable.actionbar_icon_add_w_dim);
                mMenu.findItem(R.id.action_delete).setIcon(R.drawable.actionbar_icon_delete_w_dim);                
                mMenu.findItem(R.id.action_share).setIcon(R.drawable.actionbar_icon_share_w);
            }
            if(SystemProperties.getInt("persist.finger.bumper.state", 0)==1) {
                mMenu.findItem(R.id.action_view_safebox).setVisible(state);
                mMenu.findItem(R.id.action_export).setVisible(state);
            }else{
                mMenu.findItem(R.id.action_view_safebox).setVisible(false);
                mMenu.findItem(R.id.action_export).setVisible(false);
            }
            onChangeAttachBtnState(state);
        }
    }
    
    @Override
    public void onChangeAttachBtnState(boolean state) {
        
        // Disables the attach item and swaps in the dimmed icon when state is false.
        mMenu.findItem(R.id.action_attach).setEnabled(state);
        if(state == true)  {
            mMenu.findItem(R.id.action_attach).setIcon(R.drawable.actionbar_icon_attach_w);
        }
        else {
            mMenu.findItem(R.id.action_attach).setIcon(R.drawable.actionbar_icon_attach_w_dim);
        }
    }
    
    /**
     * Stops playback when the player container exists and the player is active, then shows the
     * menu items that playback hides.
     */
    @Override
    public void onIfPlayCancel() {
        if(findViewById(R.id.record_player) != null) {
            if(VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
                mPlayFragment.stopPlay(false);
            }
        }
        onChangeOptionMenuState(true);
    }
    
    /**
     * Keeps one popup at a time: the previous adapter's popup is dismissed before a new adapter is
     * built for the given list adapter.
     */
    @Override
    public void onShowLongClickPopup(int index, ListAdapter adapter) {
        if(mPopupAdapter != null) {
            mPopupAdapter.dismissPopup();
        }
        mPopupAdapter = new ListLongClickPopupAdapter(this, adapter);
        mPopupAdapter.createPopup(index);  
    }
    
    @Override
    public boolean onGetPickMode() {
        return mPickMode;
    
    }

    /**
     * super.onBackPressed already finishes. Before the explicit finish, active playback is
     * stopped, the seek bar listener is released and the service is switched to recorder mode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        log("onBackPressed");
        if(VRUtil.getVRServiceBinder() != null &&
        		VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {

            mPlayFragment.stopPlay(false);
            mPlayFragment.setSeekBarChangeListenerRelease();
        }

        VRUtil.setServiceMode(this,VRConst.SERVICE_CONTROL_RECORDER);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        log("onUserLeaveHint");
        super.onUserLeaveHint();
    }
    
    /**
     * Saves the selection before the collector's cursor is closed. It then cancels a pending
     * reload and undoes the observer, scan receiver and service binding set up in onResume. If
     * something is still playing, handler runs 500 ms later and asks the service to go to the
     * foreground, unless the window has regained focus by then.
     */
    @Override
    protected void onPause() {
        super.onPause();
    
        log("onPause");
        VRUtil.setHasWindowFocusAfterNsec(false);	
        savePrefData();
        VRUtil.unregisterMediaScannerDetectReceiver(this, mediaScanningReceiver);
        if(updateListHandler != null) {
            updateListHandler.removeCallbacks(updateListTask);
        }
        // The removed reload no longer clears the lock, so the next change can schedule one.
        updateListLock = false;
        mResolver.unregisterContentObserver(mObserver);
        VRUtil.unbindFromService(this);
        mVoiceDataCollector.closeCursor();
        
        if(VRUtil.getVRServiceBinder() != null &&
           VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        log("onStop");
    }
    
    /**
     * Releases the player unit only when nothing is playing, so playback that continued past
     * onPause is not cut. It then unregisters the receivers registered in onCreate and clears the
     * saved keys of the current mode. It cancels all handler messages, closes popups, dialogs and
     * loading threads, and stops listening to the call state.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();

	if(VRUtil.getVRServiceBinder() != null) { 
		if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.NONESTATE) {
			VRUtil.getVRServiceBinder().playUnitRelease();
		}
	}

      unregisterReceiver(remoteControlReceiver); 
      // onPause closes it too, but an activity finished in onCreate never pauses.
      mVoiceDataCollector.closeCursor();
      if(mObserver != null) {
          mObserver = null;
      }
      
      mListFragment = null;
      mPlayFragment = null;
      clearPrefData(mPickMode);
      mCache = null;
      if(mMenu != null) {
          mMenu = null;
      }
      if(updateListHandler != null) {
          updateListHandler.removeCallbacks(updateListTask); 
          updateListTask = null;
          updateListHandler = null;
      }
      updateListLock = false;

      if(handler != null) {
          handler.removeCallbacksAndMessages(null);
          handler = null;
      }

      if(optionMenuHandler != null) {
          optionMenuHandler.removeCallbacksAndMessages(null);
          optionMenuHandler = null;
      }
      
      if(keyUnlockHandler != null) {
          keyUnlockHandler.removeCallbacksAndMessages(null);
          keyUnlockHandler = null;
      }
        if(mLoadingDialogAdapter != null) {
            mLoadingDialogAdapter.destoryDialog();
            mLoadingDialogAdapter = null;
        }
        if(mPopupAdapter != null) {
            mPopupAdapter.dismissPopup();
            mPopupAdapter = null;
        }
        if(mBootCompleteReceiver != null) {
            unregisterReceiver(mBootCompleteReceiver);
            mBootCompleteReceiver = null;
        }
	
        initProgress();
        // Unregister PhoneState Listener
        if(mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Gaining focus sets the flag that handler checks, so the foreground request posted by onPause
     * does nothing if focus returns within 500 ms. With focus, menu items are enabled during a
     * call, hidden while playing and enabled otherwise; losing focus changes them only during a
     * call. In pick mode attach follows mListFragment.hasListFocused().
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
        log("onWindowFocusChanged : hasFocus =" + hasFocus);
        
        if(hasFocus) VRUtil.setHasWindowFocusAfterNsec(true);

        if(hasFocus == true) {
            if(VRUtil.isCallState(this)) {
                onChangeOptionMenuState(true);
            }
            else if(VRUtil.getVRServiceBinder() != null &&
                    VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE) {
                onChangeOptionMenuState(false);
            }
            else {
                onChangeOptionMenuState(hasFocus);
            }
        }
        else if(VRUtil.isCallState(this)) {
            onChangeOptionMenuState(true);
        }
        	       
        if(mPickMode) {
            onChangeAttachBtnState(mListFragment.hasListFocused());
        }
    }
    
    /**
     * If the saved scanning flag is set and a scan is running, the scanning dialog is shown. If
     * the flag is set but no scan runs, the flag is cleared and the error record removed.
     */
    private void checkMediaScannerObserver() {
    	log("checkMediaScannerObserver");
		if(VRUtil.getMediaScanningState(this)) {
			if(isMediaScannerRunning()) {
				mLoadingDialogAdapter.showDialog();
			}
			else {
				VRUtil.setMediaScanningState(getBaseContext(), false);
				deleteSDCardErrorFile();
			}
		}
    }
    /**
     * check scanning state
     * @return true is scanning false is not scanning
     */
    private boolean isMediaScannerRunning() {
    		// Queries the media scanner URI for its volume column; a first row with a non-null
    		// volume name counts as a running scan. The cursor is closed on every path that opened
    		// it.
    		log("isMediaScannerScanning");
    	    Cursor cursor = getContentResolver().query(
    	            MediaStore.getMediaScannerUri(),
    	            new String[] { MediaStore.MEDIA_SCANNER_VOLUME },
    	            null, null, null);
    	    if (null != cursor) {
    	        if (cursor.moveToFirst()) {
    	            int index = cursor.getColumnIndex(MediaStore.MEDIA_SCANNER_VOLUME);
    	            String volumeName = cursor.getString(index);
    	            if (volumeName != null) {
    	               cursor.close();
    	               return true;
    	            } 
    	        }
    	        cursor.close();
    	    }
    	    return false;
    	}
    	
    	/**
    	 * Runs on each scan broadcast. While the flag says scanning, the dialog is shown. Once it
    	 * says done and the dialog is still up, the error record is removed and the dialog closed.
    	 * A pending reload is replaced by one posted with no delay, and the fragments are
    	 * refreshed right away. A finished scan without a visible dialog changes nothing here.
    	 */
    	private void runMediaScannerObserver() {
    	log("runMediaScannerObserver");
    	if(VRUtil.getMediaScanningState(this)) {    		
    		mLoadingDialogAdapter.showDialog();
    	}
    	else {
    		if(mLoadingDialogAdapter.isShowingDialog()) {
    			deleteSDCardErrorFile();
                mLoadingDialogAdapter.dismissDialog();
                updateListHandler.removeCallbacks(updateListTask);
                updateListHandler.postDelayed(updateListTask, 0);  
                updateListState();
    		}
     	}
    }
    
    /**
     * Registered in onResume and unregistered in onPause, so scan events are handled only while
     * the activity is in front.
     */
    private final BroadcastReceiver mediaScanningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
        	  Log.e("ListPlayerActivity", "mediaScanningReceiver : action = " + intent.getAction());
        	  runMediaScannerObserver();
        }
    }; 
    /**
     * Registered in onCreate and unregistered in onDestroy, so these commands reach the activity
     * even while it is stopped.
     */
    private void registerRemoteControlReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.almero.app.voicerecorder.finishListPlayerActivity");
        intentFilter.addAction("com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_PAUSE");
        intentFilter.addAction("com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_STOP");
        registerReceiver(remoteControlReceiver, intentFilter);        
    }

    /**
     * The finish request is obeyed only when there is no binder or the service reports background
     * mode. Both exception actions need a binder: pause is skipped during a call, while stop is
     * applied whenever a binder exists.
     */
    private final BroadcastReceiver remoteControlReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.e("ListPlayerActivity", "remoteControlReceiver : action = " + intent.getAction());
        if(intent.getAction() != null) {
            if(intent.getAction().equals("com.almero.app.voicerecorder.finishListPlayerActivity")) {
                if(VRUtil.getVRServiceBinder() == null || VRUtil.getVRServiceBinder().isBackGroundMode()){
                    finish();
                }
            }
            else if(VRUtil.getVRServiceBinder() != null){
                if(intent.getAction().equals("com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_PAUSE") &&
                   !VRUtil.isCallState(ListPlayerActivity.this)) {
                    Log.d("JYH","STATE_ACTION_HANDLE_EXCEPTION_PLAY_PAUSE" );
                    mPlayFragment.pausePlay(true);
                } 
                else if(intent.getAction().equals("com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_STOP")) {
                        mPlayFragment.stopPlay(true);                        
                    }                                        
                }
            }
        }
    };

    /**
     * If an external SD card is present and an error file path was saved, its record is deleted
     * through the collector. The saved path is cleared only when at least one record was deleted,
     * so a failed delete is tried again on the next call.
     */
    private void deleteSDCardErrorFile() {
        if(VRUtil.checkExternalSDCard()) {
        	String mErrorFilePath = VRUtil.getSDCardErrorFilePath(this);
            log("mErrorFilePath = " + mErrorFilePath);
            if(mErrorFilePath != null) {
                if(mVoiceDataCollector.deleteErrorRecord(mErrorFilePath) > 0) {
                    VRUtil.setSDCardErrorFilePath(this, null);
                }
            }
        }
    }

    @Override
    public boolean getKeyLock() {
        return mKeyLock;
    }
    
    @Override
    public void setKeyLock(boolean bKeyLock) {
        mKeyLock = bKeyLock;
    }
    
    /**
     * Tears down both dialog and thread pairs, telling each thread its parent is gone before
     * dropping the reference. Every callback that starts or ends loading calls this first, so at
     * most one loading operation and its dialog exist at a time.
     */
    public void initProgress() {
        if(mLoadingProgressDialogAdapter != null) {
            mLoadingProgressDialogAdapter.dismissDialog();
            mLoadingProgressDialogAdapter = null;
        }
        if(mVRLoadingThread != null) {
            mVRLoadingThread.parentDestroyed();
            mVRLoadingThread = null;
        }
        
        if(mEditLoadingProgressDialogAdapter != null) {
            mEditLoadingProgressDialogAdapter.dismissDialog();
            mEditLoadingProgressDialogAdapter = null;
        }
        if(mLoadingThread != null) {
            mLoadingThread.parentDestroyed();
            mLoadingThread = null;
        }
    }
    
    /**
     * Play loading has finished: the dialog and thread are dropped before the player starts.
     */
    @Override
    public void mCBVoicePlayStart() {
        initProgress();
        mPlayFragment.voicePlayStart();
    }
    
	@Override
	public void makeToast() {
        initProgress();
        VRUtil.showToast(this, getString(R.string.playback_failed));
    }
    
    /**
     * Starts loading the selected file in the background. The thread gets a handler of the new
     * dialog adapter, but the dialog is not shown here; startShowDialog shows it when called.
     */
    @Override
    public void startLoadingThread() {
        initProgress();
        String mSelectedItemPath = VRUtil.mVoiceItemPath[onGetCurrentItem()];
        log("startLoadingThread : mSelectedItemPath = " + mSelectedItemPath + 
                    ", getCurrentPlayfilePath = " + VRUtil.getVRServiceBinder().getCurrentPlayfilePath());
        if(mSelectedItemPath != null) {

            mLoadingProgressDialogAdapter = new LoadingProgressDialogAdapter(this);
            mVRLoadingThread = new VRLoadingThread(this,mSelectedItemPath, mSelectedVoiceItem, mLoadingProgressDialogAdapter.new LoadingProgressHandler());
            mVRLoadingThread.start();
        }
    }
    
    @Override
    public void mCBStartEditVoiceDataActivity() {
        initProgress();
        mPlayFragment.startEditVoiceDataActivity();
    }   

    /**
     * Does nothing if initProgress has already cleared the adapter.
     */
    @Override
    public void startShowDialog() {
        log("startShowDialog : mLoadingProgressDialogAdapter = " + mLoadingProgressDialogAdapter);
        if(mLoadingProgressDialogAdapter != null) {
            mLoadingProgressDialogAdapter.createDialog();                                                          
            mLoadingProgressDialogAdapter.setTitle(getString(R.string.loading));
            mLoadingProgressDialogAdapter.setMessage(getString(R.string.loading));
            mLoadingProgressDialogAdapter.showDialog(); 
        }
    } 

    @Override
    public void makeEditToast() {
        initProgress();
        VRUtil.showToast(this,getString(R.string.unable_edit_format));
    }
    
    /**
     * Unlike play loading, the dialog is shown at once, and the thread starts only if the dialog
     * is actually showing.
     */
    @Override
    public void startEditLoadingThread() {
        initProgress();
        String mSelectedItemPath = VRUtil.mVoiceItemPath[onGetCurrentItem()];
        
            mEditLoadingProgressDialogAdapter = new EditLoadingProgressDialogAdapter(this);
            mEditLoadingProgressDialogAdapter.createDialog();                                                          
            mEditLoadingProgressDialogAdapter.setTitle(getString(R.string.loading));
            mEditLoadingProgressDialogAdapter.setMessage(getString(R.string.loading));
            mEditLoadingProgressDialogAdapter.showDialog();                
            if(mEditLoadingProgressDialogAdapter.isShowDialog()) {
                mLoadingThread = new VREditLoadingThread(this,mSelectedItemPath,mEditLoadingProgressDialogAdapter.new EditLoadingProgressHandler());
	        mLoadingThread.start();
            }
    }

    /**
     * Moves the selected recording to the protected directory. If secret mode is locked, it starts
     * the lockscreen action with the given request code, and onActivityResult continues after
     * success. Otherwise getAvailSize is scaled by 1024*1024, for example 50 becomes 52428800. The
     * move is refused when that value, or that value minus the file length, is below AVAIL_MB.
     * Then the transfer service starts with one file and one destination.
     */
    @Override
    public void mGotoFingerScanActivity(int requestcode) {
        if(VRUtil.getVRTransferServiceExsit(this)) {
            VRUtil.showToast(this, getString(R.string.transfer_start_failed));
        }
        else {
            if(!VRUtil.isSecretModeUnLock(this)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.almero.app.safebox.lockscreen");
                    startActivityForResult(intent, requestcode);
                } catch (Exception ex) {
                    VRUtil.showToast(this, getString(R.string.excute_error));
                }
            }
            else {
                ArrayList<String> destDirList = new ArrayList<String>();
                destDirList.add("/data/safe_contents/Voicerec/");

                ArrayList<String> selectedFileList = new ArrayList<String>();
                selectedFileList.add(VRUtil.mVoiceItemPath[mSelectedVoiceItem]);
                Log.e("ListLongClickPopupAdapter","desDirPath : " + destDirList);
                if(selectedFileList.size() > 0) {
                   long AvailMega = VRUtil.getAvailSize("/data/safe_contents/Voicerec/") * 1024L * 1024L;
                   long fileLength = new File(selectedFileList.get(0)).length();
                   if( AvailMega < VRConst.AVAIL_MB || (AvailMega-fileLength) < VRConst.AVAIL_MB) {
                       VRUtil.showToast(ListPlayerActivity.this,getString(R.string.not_enough_memory));
                       return;
                   }
               }
                startService(VRUtil.VRTransferServiceStart(1, selectedFileList, destDirList));
            }
        }
    
        
    }
 
    
    /**
     * The result code, not the request code, decides success: RESULT_OK and the three OK constants
     * continue the pending action, and any other result does nothing. VIEWSAFEBOX opens the viewer
     * and finishes this activity. MOVESAFEBOX repeats the single-file move with the space check,
     * and MOVESEFEBOX_MULTY opens the export list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult :: requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
            case RESULT_VERIFY_OK:
            case RESULT_ENROL_OK:
            case RESULT_ADD_ENROL_OK: {                    
                if (requestCode == VRConst.REQUEST_FINGERSCAN_VIEWSAFEBOX) {                 
                    Intent mIntent = new Intent();
                    mIntent.setClassName("com.almero.app.safebox.view.voicerec", 
                            "com.almero.app.safebox.view.voicerec.activity.ListPlayerActivity");
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    mIntent.setAction(Intent.ACTION_MAIN);
                    try {
                        startActivity(mIntent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        VRUtil.showToast(this,getString(R.string.excute_error));
                    } 
                }
                else if (requestCode == VRConst.REQUEST_FINGERSCAN_MOVESAFEBOX) {                    
                    ArrayList<String> destDirList = new ArrayList<String>();
                    destDirList.add("/data/safe_contents/Voicerec/");

                    ArrayList<String> selectedFileList = new ArrayList<String>();
                    selectedFileList.add(VRUtil.mVoiceItemPath[mSelectedVoiceItem]);
                    Log.e("ListLongClickPopupAdapter","desDirPath : " + destDirList);
                       if(selectedFileList.size() > 0) { 
                       	long AvailMega = VRUtil.getAvailSize("/data/safe_contents/Voicerec/") * 1024L * 1024L;
                       	long fileLength = new File(selectedFileList.get(0)).length();
                       if( AvailMega < VRConst.AVAIL_MB || (AvailMega-fileLength) < VRConst.AVAIL_MB) {
                           VRUtil.showToast(ListPlayerActivity.this,getString(R.string.not_enough_memory));
                           return;
                       }
                       }
                       startService(VRUtil.VRTransferServiceStart(1, selectedFileList, destDirList));
                   } else if(requestCode == VRConst.REQUEST_FINGERSCAN_MOVESEFEBOX_MULTY) {
                       Intent i = new Intent(this, DeleteUploadListActivity.class); 
                       i.setType("EXPORTMODE");
                       i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                       startActivity(i);
                   }
                   
                   break;

               }
           default:
        }
    }
    
    /**
     * Listens for on and off broadcasts that toggle the view and export items at run time;
     * unregistered in onDestroy.
     */
    private void registerBumperReceiver() {
        // register receiver
        IntentFilter remoteControlFilter = new IntentFilter();
        remoteControlFilter.addAction("com.almero.app.fingerscan.bumper.test.on");
        remoteControlFilter.addAction("com.almero.app.fingerscan.bumper.test.off");
        registerReceiver(mBootCompleteReceiver, remoteControlFilter);        
    }
    
    /**
     * On shows the items only when a binder exists and the player is idle; off hides them
     * regardless of player state.
     */
    private BroadcastReceiver mBootCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.almero.app.fingerscan.bumper.test.on")) {
                if(VRUtil.getVRServiceBinder() != null && 
                   VRUtil.getVRServiceBinder().getPlayerState() == VRConst.NONESTATE) {
                
                	if(mMenu != null) {
                    mMenu.findItem(R.id.action_view_safebox).setVisible(true);
                    mMenu.findItem(R.id.action_export).setVisible(true);
                	}
                }
            }
            else if(intent.getAction().equals("com.almero.app.fingerscan.bumper.test.off")) {
                if(mMenu != null) {
                    mMenu.findItem(R.id.action_view_safebox).setVisible(false);
                    mMenu.findItem(R.id.action_export).setVisible(false);
                }
            }
        }
    };
    
    /**
     * Retry path for changeOptionsMenu while the menu has not been created yet.
     */
    public Handler optionMenuHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            changeOptionsMenu();
        };   
    };
    
    /**
     * Posted 500 ms after onPause or a ringing call. If the window has not regained focus and this
     * is not a pick session, the service is asked to move to the foreground.
     */
    public Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if(!onGetPickMode() && !VRUtil.hasWindowFocusAfterNsec()) {
                VRUtil.getVRServiceBinder().setForeground();
            }
        };
        
    };

    /**
     * Clears the key lock after the 250 ms delay set in onPrepareOptionsMenu.
     */
    public Handler keyUnlockHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            log("keyUnlockHandler: handleMessage ");
            setKeyLock(false);
            
        }
    };

    @Override
    public Typeface getTypeface() {
        Typeface TypeFace = null;
	// Loads vega_num.ttf from the assets on each call.
	TypeFace = Typeface.createFromAsset(getAssets(), "vega_num.ttf");
	return TypeFace;
    }
    
    private void registerTelephonyListener() {
	    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * Acts only on ringing, and only when this activity is the top activity of the most recent
     * task, which is all getRunningTasks(1) returns. It pauses playing audio, schedules the
     * foreground check in handler and clears the key lock.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
	    public void onCallStateChanged(int state, String incomingNumber) {
	        switch(state) {
	            case TelephonyManager.CALL_STATE_RINGING:  
	    	            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
	    	            List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);

	    	            for (ActivityManager.RunningTaskInfo aTask : alltasks) {
	    	    	        if(aTask.topActivity.getClassName().equals("com.almero.app.voicerecorder.activity.ListPlayerActivity")) {	
				                if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE &&
				                mPlayFragment != null) {
				                    mPlayFragment.pausePlay(false);
				                }

				                handler.sendEmptyMessageDelayed(0, 500);	

				                setKeyLock(false);	

				            }
	    	            }
	            default:
	            break;
	        }
	    }
    };
    
    private void log(String msg) {
        String TAG = "VoiceRecorder : ListPlayerActivity";
        Log.i(TAG, msg);
    }
}
