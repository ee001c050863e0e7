/*
 * Shows the media-store list of voice recordings as a multi-select list inside an action mode and
 * applies one bulk action to the checked rows: delete, share, upload, export to a fixed directory,
 * or import into a directory named by the launching intent. getIntentInfo picks the mode from the
 * intent's type string, and initList builds the cursor adapter. The ListView's checked positions
 * are the selection that every action reads. Deletion walks them from the last position down, one
 * item per Handler post, while sharing turns them into intents and lets the user pick a target
 * app. A content observer re-queries the list after media changes, and ending the action mode
 * finishes the activity.
 */
package com.almero.app.voicerecorder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.adapter.ListLongClickSharedAdapter;
import com.almero.app.voicerecorder.adapter.VR_MultiCheckAdapter;
import com.almero.app.voicerecorder.adapter.VR_MultiCheckListener;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceItems;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteUploadListActivity extends Activity implements VR_MultiCheckListener.Callback, View.OnClickListener {
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so it is null outside that
     * window. Calling finish() on it is how every action closes the screen.
     */
    private ActionMode mSelectionMode;
    private SelectionModeCallBack mSelectionModeCallBack = null;
    private VR_MultiCheckAdapter mAdapter;
    private VR_MultiCheckListener mListener;

    private ListView mListView;
    private Button mDone;
    private Button mCancel;
    /**
     * Row count last seen. It is -1 until initList runs. updateListState compares a fresh count
     * against it to detect recordings added or removed, and onPause refreshes it so changes made
     * while paused are caught on resume.
     */
    private int mCount = -1;
    private int mMode = VRConst.DELETE_MODE;
    /**
     * In import mode getIntentInfo sets this to true and onRestart toggles it to decide whether to
     * launch the lock screen. While it is true, onResume calls VRUtil.setKeyguardWallpaper.
     */
    private boolean mIsSafeLock = false;
    private Handler updateListHandler = new Handler();
    /**
     * True while updateListTask is waiting to run. It keeps a burst of media changes down to one
     * scheduled update.
     */
    private boolean updateListLock = false;
    /**
     * Import destination, read from the "FILEPATH" extra. It may be null, in which case moveProc
     * returns -1 without doing anything.
     */
    private String mNewDirPath;

    private ProgressDialog mProgressShareDialog;
    private ProgressDialog mProgressDialog;

    private Cursor mCursor = null;
    private ContentResolver mResolver;

    /**
     * Chooser dialog shown by the outer onCreateChooseMenu. Its dismiss listener sets it back to
     * null.
     */
    private Dialog mSharePopup = null;

    // media changes are collected and handled once after a short delay
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            log("onChange : updateListLock = " + updateListLock);
            // The first change cancels any pending task, takes the lock and posts the update one
            // second later. Further changes before the task runs are ignored because the lock is
            // already held, so many media writes end in one re-query.
            if(!updateListLock) {
                updateListHandler.removeCallbacks(updateListTask);
                updateListLock = true;
                updateListHandler.postDelayed(updateListTask, 1000L);
            }
        }
    };

    /**
     * updateListState returns true only when the row count changed, and in that case it has
     * already redrawn the list. With the same count, only the title and check boxes need
     * refreshing.
     */
    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            if (updateListState() == false) {
                updateActionBar();
                updateCheckBoxView();
            }
            // Releasing the lock here lets the next onChange schedule a new update.
            updateListLock = false;
        }
    };

    /**
     * Shares on the main thread after the click returns. When the checked array holds a single
     * entry, that position goes to sendSingleShareFile; otherwise all checked rows go out in one
     * ACTION_SEND_MULTIPLE intent.
     */
    private Runnable mShareRunnable = new Runnable() {
        @Override
        public void run() {
            SparseBooleanArray sb = mListView.getCheckedItemPositions();
            if (sb.size() == 1) {
                // Scans every position, but only a checked one reaches sendSingleShareFile.
                for (int i = mListView.getCount() - 1; i >= 0; --i) {
                    if (sb.get(i)) {
                        sendSingleShareFile(i);
                    }
                }
            } else {
                sendMultipleShareFile();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero enter and exit animation makes the screen appear without a transition.
        overridePendingTransition(0, 0);
        log("onCreate");
        // The order matters here. setResources must run first because getIntentInfo writes the
        // button texts. initList must come before runDeleteMode because onCreateActionMode only
        // installs its custom title view when mListView exists.
        setResources();
        getIntentInfo();
        initList();
        overridePendingTransition(0, 0);
        runDeleteMode();
    }

    /**
     * Inflates the layout and wires both buttons to onClick.
     */
    public void setResources() {
        setContentView(R.layout.deletemode_list);
        mDone = (Button) findViewById(R.id.action_button_done);
        mCancel = (Button) findViewById(R.id.action_button_cancel);
        // Done starts disabled and grey. updateActionBar enables it once at least one row is
        // checked.
        mDone.setEnabled(false);
        mDone.setTextColor(0xff6b6b6b);
        mDone.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * Done dispatches on mMode. UPLOAD_MODE has no branch here; upload is reached through the
     * action-mode menu item instead.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.action_button_done:
                if(mMode == VRConst.DELETE_MODE) {
                    deleteItems();
                } else if(mMode == VRConst.SHARE_MODE) {
                    // Done is disabled before the share is posted. The outer onCreateChooseMenu
                    // enables it again when it shows its chooser dialog.
                    mDone.setEnabled(false);
                    mDone.setTextColor(0xff6b6b6b);
                    popupRunShare();
                } else if(mMode == VRConst.EXPORT_MODE) {            // exportMode
                    // Export always targets this fixed directory. moveProc creates it if it is
                    // missing.
                    moveProc("/data/safe_contents/Voicerec/");
                } else if(mMode == VRConst.IMPORT_MODE) {            // importMode
                    moveProc(mNewDirPath);
                }
                break;
            case R.id.action_button_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mIsSafeLock) VRUtil.setKeyguardWallpaper(true, getWindow());
        mResolver = getContentResolver();
        // Watches the external audio table and its descendant URIs. onPause unregisters the
        // observer, so updates only arrive while the screen is in the foreground.
        mResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mObserver);

        // With no cursor or an empty one, there is nothing to select. Ending the action mode
        // finishes the activity through onDestroyActionMode, after RESULT_OK is set and a toast is
        // shown.
        if(mCursor != null && mCursor.getCount() != 0) {
            if (updateListState() == false) {
                updateActionBar();
                updateCheckBoxView();
            }
        }else{
            mSelectionMode.finish();
            setResult(RESULT_OK, null);
            VRUtil.showToast(this, getString(R.string.import_no_data));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        log("onRestart");
        // Only import mode reacts here, and only while VRUtil.isSecretModeUnLock reports false. A
        // true flag launches the lock-screen activity and clears the flag. A false flag is just
        // set back to true, so a restart caused by returning from the lock screen does not open it
        // again.
        if(mMode == VRConst.IMPORT_MODE && !VRUtil.isSecretModeUnLock(this))  // safebox lock
        {
            if(mIsSafeLock)
            {
                try {
                    Intent lockScreenIntent = new Intent();
                    lockScreenIntent.setAction("com.almero.app.safebox.lockscreen");
                    startActivityForResult(lockScreenIntent, VRConst.REQUESTCODE_SAFELOCKACTIVITY);
                    mIsSafeLock = false;
                } catch (Exception e) {
                    VRUtil.showToast(this, getString(R.string.excute_error));
                }
            }
            else
            {
                mIsSafeLock = true;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Runs only while the action mode and its dropdown exist. getIntentInfo rewrites the Done
        // and Cancel texts, and the item titles are set again from resources so they match the new
        // configuration. In import mode this also sets mIsSafeLock back to true.
        if(mSelectionModeCallBack != null && mSelectionMode != null && mSelectionModeCallBack.mDrowDownMenu != null) {
            getIntentInfo();
            switch(mMode) {
                case VRConst.DELETE_MODE:
                    mSelectionMode.getMenu().findItem(R.id.select_action_delete).setTitle(R.string.delete);
                    break;
                case VRConst.UPLOAD_MODE:
                    mSelectionMode.getMenu().findItem(R.id.select_action_upload).setTitle(R.string.upload);
                    break;
                case VRConst.EXPORT_MODE:
                    mSelectionMode.getMenu().findItem(R.id.select_action_export).setTitle(R.string.export);
                    break;
                case VRConst.IMPORT_MODE:
                    mSelectionMode.getMenu().findItem(R.id.select_action_import).setTitle(R.string.import_from_voicerecorder);
                    break;
                case VRConst.SHARE_MODE:
                    mSelectionMode.getMenu().findItem(R.id.select_action_share).setTitle(R.string.share);
                    break;
                default:
                    break;
            }
            mSelectionModeCallBack.mDrowDownMenu.findItem(R.id.action_select_all).setTitle(R.string.select_all);
            mSelectionModeCallBack.mDrowDownMenu.findItem(R.id.action_deselect_all).setTitle(R.string.deselect_all);
        }
    }

    /**
     * Copies each position's checked state from the ListView into the adapter's check-box views.
     * This keeps the two in step after a re-query or a resume.
     */
    public void updateCheckBoxView() {
        if(mSelectionModeCallBack != null && mSelectionMode != null) {
            SparseBooleanArray sb = mListView.getCheckedItemPositions();

            for(int i = 0; i < mListView.getCount(); ++i) {
                mAdapter.refreshCheckBoxView(i, sb.get(i));
            }
        }
    }

    /**
     * Needs mDone and mCancel to exist already. A null or unrecognised type falls through to
     * delete mode. Upload mode leaves the Done text unchanged.
     */
    public void getIntentInfo() {
        Intent intent = getIntent();
        String mModeString = intent.getType();
        log("getIntentInfo : mModeString = " + mModeString);
        if(mModeString != null && mModeString.equals("IMPORTMODE")) {
            mMode = VRConst.IMPORT_MODE;
            mNewDirPath = intent.getStringExtra("FILEPATH");
            mIsSafeLock = true;
            mDone.setText(R.string.import_from_voicerecorder);
        } else if(mModeString != null && mModeString.equals("EXPORTMODE")) {
            mMode = VRConst.EXPORT_MODE;
            mDone.setText(R.string.export);
        } else if(mModeString != null && mModeString.equals("UPLOADMODE")) {
            mMode = VRConst.UPLOAD_MODE;
        }  else if(mModeString != null && mModeString.equals("SHAREMODE")) {
            mMode = VRConst.SHARE_MODE;
            mDone.setText(R.string.share);
        }   else {
            mMode = VRConst.DELETE_MODE;
            mDone.setText(R.string.delete);
        }
        mCancel.setText(R.string.Cancel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");

        // Cancels any pending update and frees the lock, so onResume starts without a stale task.
        if(updateListHandler != null) {
            updateListHandler.removeCallbacks(updateListTask);
        }
        updateListLock = false;

        mResolver.unregisterContentObserver(mObserver);

        if(mCursor != null) {
            // Snapshots the current count. onResume's updateListState then compares it with a
            // fresh re-query to detect changes made while paused.
            mCount = mCursor.getCount();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");

        // The handler and task are dropped once they have been removed, which stops later
        // removeCallbacks calls from reaching them.
        if(updateListHandler != null) {
            updateListHandler.removeCallbacks(updateListTask);
            updateListTask = null;
            updateListHandler = null;
        }
        updateListLock = false;

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if(mProgressShareDialog != null) {
            mProgressShareDialog.dismiss();
            mProgressShareDialog = null;
        }
        // The cursor is closed before the adapter that wraps it is closed and released.
        if(mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if(mAdapter != null) {
            mAdapter.close();
            mAdapter = null;
        }

        mDone = null;
        mCancel = null;
        mListView = null;
        mSelectionModeCallBack = null;
        mSelectionMode = null;
        VRUtil.setKeyguardFlagBack(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the selection action mode in every mode, not only delete. onCreateActionMode stores
     * the resulting mode in mSelectionMode.
     */
    public void runDeleteMode() {
        log("runDeleteMode");
        mSelectionModeCallBack = new SelectionModeCallBack();
        startActionMode(mSelectionModeCallBack);
    }

    /************************************************
     * initList()
     ************************************************/
    private void initList() {
        log("initList");
        // Runs once, since mListView is set here. If VoiceItems returns no cursor, the list view
        // and adapter stay null.
        if(mListView == null) {
            mCursor = VoiceItems.getVoiceItemCursor(getContentResolver());
            if(mCursor != null) {
                mListView = (ListView) findViewById(R.id.deletemode_listview);
                // Binds the title, duration and size columns to the three text views of each row.
                mAdapter = new  VR_MultiCheckAdapter(this, R.layout.list_array_deletemode, mCursor,
                        new String[] {"title", "duration",
                        android.provider.MediaStore.Audio.AudioColumns.SIZE },
                        new int[] { R.id.text11, R.id.text21, R.id.text22 });

                mListener = new VR_MultiCheckListener(this, mListView, mAdapter);
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mListView.setAdapter(mAdapter);
                // No item click or long-click listeners are set. Checking is driven through
                // mListener, which receives touches, scrolls and the adapter's check-state
                // changes.
                mListView.setOnItemLongClickListener(null);
                mListView.setOnItemClickListener(null);
                mListView.setItemsCanFocus(true);

                mListView.setOnTouchListener(mListener);
                mListView.setOnScrollListener(mListener);
                mAdapter.setOnChangedCheckStateListener(mListener);
                // Passes the current row count to the adapter; refreshListView and updateListState
                // pass it again after each re-query.
                mAdapter.setListCheckItem(mListView.getCount());
                // Baseline for updateListState's change detection.
                mCount = mCursor.getCount();
            }
        }
    }

    /**
     * Reached through the multi-check callback and after refreshes. The title is the plural string
     * for the checked count; for example, with 3 rows checked the quantity string for 3 is
     * formatted with 3. Done is white and enabled at one or more checked rows, otherwise grey and
     * disabled.
     */
    @Override
    public void updateActionBar(){
        String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count,
                mListView.getCheckedItemCount()),mListView.getCheckedItemCount());
        mSelectionModeCallBack.setTitleUpdate(title);
        if(mListView.getCheckedItemCount() > 0) {
            mDone.setEnabled(true);
            mDone.setTextColor(0xffffffff);
        } else {
            mDone.setEnabled(false);
            mDone.setTextColor(0xff6b6b6b);
        }
    }

    /**
     * Clears the choices before re-querying, so old positions are not carried onto rows that moved
     * after a delete or share. It then resets the adapter's row count, redraws and updates the
     * title.
     */
    public void refreshListView() {
        log("refreshListView");
        mListView.clearChoices();
        mAdapter.getCursor().requery();
        mAdapter.setListCheckItem(mListView.getCount());
        mAdapter.notifyDataSetChanged();
        updateActionBar();
    }

    /**
     * Re-queries and compares the new count with mCount. If 5 rows were seen and the re-query
     * gives 4, mCount becomes 4, the selection is cleared, the adapter is reset, a "list updated"
     * toast appears, and true is returned. If the count reaches 0, the action mode is ended
     * instead, which closes the screen. An unchanged count returns false.
     */
    private boolean updateListState() {
        boolean result = false;
        log("updateListState : mAdapter = " + mAdapter);
        if(mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().requery();
            log("updateListState : mCount = " + mCount + ", mAdapter.getCursor().getCount() = "
                    + mAdapter.getCursor().getCount() );
            if (mCount != mAdapter.getCursor().getCount()) {
                mCount = mAdapter.getCursor().getCount();
                if (mCount == 0) {
                    if(mSelectionMode != null) mSelectionMode.finish();
                } else {
                    mListView.clearChoices();
                    mAdapter.setListCheckItem(mListView.getCount());
                    mAdapter.updateListCheckItem();
                    mAdapter.notifyDataSetChanged();
                    updateActionBar();
                    VRUtil.showToast(this, getString(R.string.deletemode_list_update));
                }
                result = true;
            }

        }
        return result;
    }

    private void log(String msg) {
        String TAG = "VoiceRecorder : DeleteUploadListActivity";
        Log.i(TAG, msg);
    }

    /**
     * Creates the shared handler on first use and queues the outer mShareRunnable. Unlike the
     * action-mode version, it shows no progress dialog.
     */
    private void popupRunShare() {
        if(mRunner == null) mRunner = new Handler();
        mRunner.post(mShareRunnable);
    }

    /**
     * Action-mode callback for the selection screen. Its custom view is a button that shows the
     * selected count and opens a popup with select-all and deselect-all.
     */
    private class SelectionModeCallBack implements ActionMode.Callback, PopupMenu.OnMenuItemClickListener, View.OnClickListener {
        private Button mButton;
        /**
         * Non-null between onCreateActionMode and onDestroyActionMode. onConfigurationChanged
         * checks it before touching the dropdown titles.
         */
        private Menu mDrowDownMenu;
        private PopupMenu mPopupMenu;

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch(item.getItemId()) {
                case R.id.select_action_delete:
                    sb = mListView.getCheckedItemPositions();
                    position = mListView.getCount() - 1;
                    if(mRunner == null) mRunner = new Handler();
                    popupRunDelete();
                    mRunner.post(mDeleteRunnable);
                    break;
                case R.id.select_action_share:
                    if(mRunner == null) mRunner = new Handler();
                    popupRunShare();
                    mRunner.post(mShareRunnable);
                    break;

                case R.id.select_action_upload:
                {
                    log("R.id.action_upload");
                    int temp = 0;
                    // Collects checked paths from the last position down. For example, with rows 1
                    // and 3 of 5 checked, the array becomes {path of 3, path of 1}.
                    SparseBooleanArray sb = mListView.getCheckedItemPositions();
                    String[] filenamearray = new String[sb.size()];
                    for(int i = mListView.getCount()-1; i >= 0; --i) {
                        if(sb.get(i)) {
                            filenamearray[temp++] = mAdapter.getItemPath(i);
                        }
                    }
                    Intent i = new Intent("com.android.buaplus.upload.upload_from_extern_app" );
                    i.putExtra("path", filenamearray);
                    i.putExtra("file_count", sb.size());    // NUMBER_OF_ITEM
                    i.putExtra("from_where", "voicerecorder");    // FROM_WHERE
                    // Ending the action mode here also finishes this activity. The upload screen
                    // is still started right after.
                    mSelectionMode.finish();
                    startActivity(i);

                    break;
                }
                case R.id.select_action_export:
                    moveProc("/data/safe_contents/Voicerec/");
                    break;
                case R.id.select_action_import:
                    moveProc(mNewDirPath);
                    break;
            }
            return true;
        }

        // deletes one checked item per post, walking from the last position down
        private final Runnable mDeleteRunnable = new Runnable() {
            @Override
            public void run() {
                // Below zero, every position has been handled, so the progress dialog is removed,
                // a toast is shown and the list is refreshed before the mode ends.
                if(position < 0) {
                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    VRUtil.showToast(DeleteUploadListActivity.this, getString(R.string.Dialog_Deleted_MSG));
                    refreshListView();
                    mSelectionMode.finish();
                } else {
                    if(sb.get(position) == true) {
                        VoiceItems.deleteRecord(DeleteUploadListActivity.this, mAdapter.getItemPath(position));
                    }
                    position--;
                    // Each post handles one position and then returns to the message loop. The
                    // chain stops when onDestroyActionMode sets mRunner to null.
                    if(mRunner != null) mRunner.post(mDeleteRunnable);
                }
            }
        };

        /**
         * The dialog is indeterminate and cannot be cancelled. mDeleteRunnable dismisses it after
         * the last position.
         */
        private void popupRunDelete() {
            mProgressDialog = new ProgressDialog(DeleteUploadListActivity.this);
            mProgressDialog.setTitle(getString(R.string.delete));
            mProgressDialog.setMessage(getString(R.string.deleting));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        private final Runnable mShareRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                SparseBooleanArray sb = mListView.getCheckedItemPositions();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (int i = mListView.getCount() - 1; i >= 0; --i) {
                    if (sb.get(i)) {
                        log("mShareRunnable : mAdapter.getItemID(" + i + ")=" + mAdapter.getItemPath(i));
                        uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                mAdapter.getItemID(i)));
                    }
                }
                if(mProgressShareDialog != null) {
                    mProgressShareDialog.dismiss();
                    mProgressShareDialog = null;
                }
                String mimeType = "audio/*";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
                sendIntent.setType(mimeType);
                sendIntent.putExtra("exit_on_sent", true);
                VRUtil.guarentee1SecSleep(startTime);
                onCreateChooseMenu(sendIntent);
            }
        };

        /**
         * Shows the share progress dialog that mShareRunnable dismisses once its URIs are
         * collected.
         */
        private void popupRunShare() {
            mProgressShareDialog = new ProgressDialog(DeleteUploadListActivity.this);
            mProgressShareDialog.setTitle(getString(R.string.share));
            mProgressShareDialog.setMessage(getString(R.string.share));
            mProgressShareDialog.setIndeterminate(true);
            mProgressShareDialog.setCancelable(false);
            mProgressShareDialog.show();
        }

        /**
         * Lists the activities that accept the intent. With none, nothing happens. With one, it is
         * started directly. With several, they are sorted by label and shown in a dialog; a choice
         * starts that app, refreshes the list and ends the action mode.
         */
        public void onCreateChooseMenu(Intent intent) {
            PackageManager pManager = getPackageManager();
            // The copy receives the chosen component, so the intent used for the query is left
            // unchanged.
            Intent resolvedIntent = new Intent(intent);
            List<ResolveInfo> list = pManager.queryIntentActivities(intent, 0);
            if(list.size() > 0) {
                if(list.size() > 1) {
                    ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(pManager);
                    Collections.sort(list, rComparator);
                    CharSequence[] items = new CharSequence[list.size()];
                    Drawable[] itemsDrawble = new Drawable[list.size()];
                    for(int i = 0; i < list.size(); ++i) {
                        ResolveInfo info = list.get(i);
                        // Copies the whole label as a CharSequence for the adapter.
                        items[i] = info.loadLabel(pManager).subSequence(0,
                                info.loadLabel(pManager).length());
                        itemsDrawble[i] = info.loadIcon(pManager);
                    }
                    ListLongClickSharedAdapter adapter = new
                            ListLongClickSharedAdapter(DeleteUploadListActivity.this, items, itemsDrawble);
                    mSharePopup = new AlertDialog.Builder(DeleteUploadListActivity.this)
                            .setTitle(R.string.share)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startResolvedActivity(resolvedIntent, list.get(which));
                                    refreshListView();
                                    mSelectionMode.finish();
                                }
                            })
                            .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSharePopup.dismiss();
                                }
                            }).create();

                    mSharePopup.show();
                    mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mSharePopup = null;
                        }
                    });
                } else {
                    startResolvedActivity(resolvedIntent, list.get(0));
                }
            }
        }

        /**
         * Sets an explicit component, so the app picked in the dialog opens without the system
         * asking again.
         */
        private void startResolvedActivity(Intent intent, ResolveInfo info) {
            ActivityInfo ai = info.activityInfo;
            intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            startActivity(intent);
        }

        /**
         * Does nothing until onCreateActionMode has created mButton.
         */
        public void setTitleUpdate(String title) {
            if(mButton != null) {
                mButton.setText(title);
                mButton.setTextColor(0xffffffff);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mSelectionMode = mode;

            getActionBar().setHomeButtonEnabled(false);
            getMenuInflater().inflate(R.menu.select_action, menu);
            menu.findItem(R.id.select_action_delete).setVisible(false);
            menu.findItem(R.id.select_action_share).setVisible(false);
            // The built-in action items stay hidden except upload. The other modes act through the
            // Done button instead.
            menu.findItem(R.id.select_action_upload).setVisible(mMode == VRConst.UPLOAD_MODE);
            menu.findItem(R.id.select_action_export).setVisible(false);
            menu.findItem(R.id.select_action_import).setVisible(false);

            final LayoutInflater inflater = LayoutInflater.from(DeleteUploadListActivity.this);
            View customView = inflater.inflate(R.layout.selectmode_drowdown_view, null);
            mButton = (Button) customView.findViewById(R.id.selection_menu);
            mPopupMenu = new PopupMenu(DeleteUploadListActivity.this, mButton);
            mDrowDownMenu = mPopupMenu.getMenu();
            mPopupMenu.getMenuInflater().inflate(R.menu.select_mode_dropdown_action, mDrowDownMenu);
            mPopupMenu.setOnMenuItemClickListener(this);

            mButton.setOnClickListener(this);

            // The custom view and the initial count title are only set when the list exists.
            if(mListView != null) {
                mode.setCustomView(customView);
                String title = String.format(
                        getResources().getQuantityString(R.plurals.selected_message_count,
                                mListView.getCheckedItemCount()), mListView.getCheckedItemCount());
                setTitleUpdate(title);
            }

            return true;
        }

        /**
         * Offers select-all unless every row is checked. With 4 of 4 rows checked, only
         * deselect-all is shown.
         */
        @Override
        public void onClick(View v) {
            if(mDrowDownMenu != null) {
                if(mListView.getCheckedItemCount() == mListView.getCount()) {
                    mDrowDownMenu.findItem(R.id.action_select_all).setVisible(false);
                    mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(true);
                } else {
                    mDrowDownMenu.findItem(R.id.action_select_all).setVisible(true);
                    mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
                }
                mPopupMenu.show();
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            log("onDestroyActionMode");
            mSelectionMode = null;
            // The dropdown is closed and released; onConfigurationChanged checks it for null
            // afterwards.
            mDrowDownMenu.close();
            mDrowDownMenu = null;
            // Removing both runnables and dropping the handler stops any share or delete chain
            // still in progress.
            if(mRunner != null) {
                mRunner.removeCallbacks(mShareRunnable);
                mRunner.removeCallbacks(mDeleteRunnable);
                mRunner = null;
            }
            // Finishes the activity, so every path that ends the action mode also closes the
            // screen.
            DeleteUploadListActivity.this.finish();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu as onCreateActionMode built it.
            return false;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch(item.getItemId()) {
                case R.id.action_select_all:
                    // Marks each row through the adapter rather than the ListView directly.
                    for(int i = 0; i < mListView.getCount(); ++i) {
                        mAdapter.setChecked(i, true, true);
                    }
                    return true;
                case R.id.action_deselect_all:
                    for(int i = 0; i < mListView.getCount(); ++i) {
                        mAdapter.setChecked(i, false, true);
                    }
                    return true;
            }
            return false;
        }

        /**
         * Shadows the activity's field of the same name. The chooser built in this class stores
         * its dialog here.
         */
        private Dialog mSharePopup = null;

    }

    /**
     * Finds the media-store row whose _data equals the item's path. appendEscapedSQLString quotes
     * the path and doubles any quotes inside it, so a file named it's.m4a becomes 'it''s.m4a' in
     * the WHERE clause. VRUtil.stringDB must include _id and mime_type, or getColumnIndexOrThrow
     * throws.
     */
    private void sendSingleShareFile(int checkPosition) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);

        StringBuilder where = new StringBuilder("_data = ");

        DatabaseUtils.appendEscapedSQLString(where, mAdapter.getItemPath(checkPosition));
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, VRUtil.stringDB, where.toString(), null, "_id");
        c.moveToFirst();
        int dbcount = c.getCount();
        // With no matching row, nothing is shared and the cursor is still closed.
        if(dbcount != 0)
        {
            c.moveToPosition(0);
            String idS = c.getString(c.getColumnIndexOrThrow("_id"));
            String mime = c.getString(c.getColumnIndexOrThrow("mime_type"));
            // The share URI is the external audio URI with the row's _id appended. The intent type
            // comes from the row's stored mime_type.
            Uri uri = Uri.parse(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + idS);

            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            onCreateChooseMenu(intent);
        }
        c.close();
    }

    private void sendMultipleShareFile() {
        long startTime = System.currentTimeMillis();
        Uri uri =null;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        SparseBooleanArray sb = mListView.getCheckedItemPositions();
        for(int i = mListView.getCount() - 1; i >= 0; --i) {
            if(sb.get(i)) {
                log("mShareRunnable : mAdapter.getItemID(" + i + ")=" + mAdapter.getItemPath(i));
                uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAdapter.getItemID(i));
                uris.add(uri);
            }
        }
        // A share dialog may still be showing if it was started by the action-mode path, so it is
        // closed before the chooser opens.
        if(mProgressShareDialog != null) {
            mProgressShareDialog.dismiss();
            mProgressShareDialog = null;
        }

        String mimeType = "audio/*";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
        sendIntent.setType(mimeType);
        sendIntent.putExtra("exit_on_sent", true);
        VRUtil.guarentee1SecSleep(startTime);
        onCreateChooseMenu(sendIntent);
    }

    /**
     * Resolves targets like the action-mode version. The difference is that Done is enabled again
     * once the dialog shows, undoing the disable in onClick.
     */
    private void onCreateChooseMenu(Intent intent) {
        PackageManager pManager = getPackageManager();
        Intent resolvedIntent = new Intent(intent);
        List<ResolveInfo> list = pManager.queryIntentActivities(intent, 0);
        if(list.size() > 0) {
            if(list.size() > 1) {
                ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(pManager);
                Collections.sort(list, rComparator);
                CharSequence[] items = new CharSequence[list.size()];
                Drawable[] itemsDrawble = new Drawable[list.size()];
                for(int i = 0; i < list.size(); ++i) {
                    ResolveInfo info = list.get(i);
                    items[i] = info.loadLabel(pManager).subSequence(0, info.loadLabel(pManager).length());
                    itemsDrawble[i] = info.loadIcon(pManager);
                }
                ListLongClickSharedAdapter adapter = new
                        ListLongClickSharedAdapter(DeleteUploadListActivity.this, items, itemsDrawble);
                mSharePopup = new AlertDialog.Builder(DeleteUploadListActivity.this)
                        .setTitle(R.string.share)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startResolvedActivity(resolvedIntent, list.get(which));
                                refreshListView();
                                mSelectionMode.finish();
                            }
                        })
                        .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(mSharePopup != null)
                                {
                                    mSharePopup.dismiss();
                                }
                            }
                        }).create();
                mSharePopup.show();
                mDone.setEnabled(true);
                mDone.setTextColor(0xffffffff);
                mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mSharePopup = null;
                    }
                });
            } else {
                startResolvedActivity(resolvedIntent, list.get(0));
            }
        }
    }

    /**
     * Points the copied intent at the chosen package and activity before starting it.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo info) {
        ActivityInfo ai = info.activityInfo;
        intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
        startActivity(intent);
    }

    /*********************************************************************
     * deleteItems
     *********************************************************************/
    private SparseBooleanArray sb;
    /**
     * Next list position to examine. It counts down from the last row to -1, which ends the delete
     * chain.
     */
    private int position;
    /**
     * Created on first use. onDestroyActionMode sets it to null, which stops the runnables from
     * posting again.
     */
    private Handler mRunner;
    /**
     * Called from Done in delete mode. With 3 rows where 0 and 2 are checked, the runnable runs
     * four times: it deletes 2, skips 1, deletes 0, then finishes at -1.
     */
    private void deleteItems() {
        sb = mListView.getCheckedItemPositions();
        position = mListView.getCount()-1;
        if(mRunner == null) mRunner = new Handler();
        popupRunDelete();
        mRunner.post(mDeleteRunnable);
    }
    private void popupRunDelete() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.delete));
        mProgressDialog.setMessage(getString(R.string.deleting));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    /**
     * Deletes through VoiceItems.deleteRecord using the adapter path at the current position.
     * Unlike the action-mode copy, it checks mSelectionMode for null before ending it.
     */
    private final Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            if(position < 0) {
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                VRUtil.showToast(DeleteUploadListActivity.this, getString(R.string.Dialog_Deleted_MSG));
                refreshListView();
                if(mSelectionMode != null) mSelectionMode.finish();
            } else {
                if(sb.get(position) == true) {
                    VoiceItems.deleteRecord(DeleteUploadListActivity.this, mAdapter.getItemPath(position));
                }
                position--;
                if(mRunner != null && mDeleteRunnable != null)
                    mRunner.post(mDeleteRunnable);
                Log.d("mDeleteRunnable", "mDeleteRunnable");
            }
        }
    };

    /**
     * Returns -1 when the path is null, the directory cannot be created, or space is short. It
     * returns 0 after starting the transfer service. Checked paths are collected from the last
     * position down.
     */
    public int moveProc(String dirPath){
            if(dirPath != null){
                SparseBooleanArray sb = mListView.getCheckedItemPositions();
                ArrayList<String> selectedFileList = new ArrayList<String>();
                int i;
                for( i = mListView.getCount() - 1; i >= 0 ; --i) {
                    if (sb.get(i)) {
                        log("moveProc : mAdapter.getItemPath(" + i + ")=" + mAdapter.getItemPath(i));
                        selectedFileList.add(mAdapter.getItemPath(i));
                    }
                }
                File newDirFile = new File(dirPath);
                if(!newDirFile.exists()){
                    if(!newDirFile.mkdirs()){
                        return -1;
                    }
                }
                ArrayList<String> destDirList = new ArrayList<String>();
                destDirList.add(dirPath);
                // With no checked rows, the space check is skipped.
                if(selectedFileList.size() > 0){
                    //add to check memory of destination
                    long availSize = VRUtil.getAvailSize(dirPath) * 1024L * 1024L;
                    long totalSize = 0;
                    log("availSize = " + availSize +", dirPath="+dirPath);
                    for(i=0; i<selectedFileList.size(); ++i){
                        totalSize += new File(selectedFileList.get(i)).length();
                    }
                    log("availSize : AVAIL_MB = 10485760, totalSize ="+totalSize);
                    // Refuses the move if free space is already below VRConst.AVAIL_MB, or if the
                    // total size of the selected files would bring it below that mark.
                    if(availSize < VRConst.AVAIL_MB || availSize - totalSize < VRConst.AVAIL_MB){
                        VRUtil.showToast(DeleteUploadListActivity.this, getString(R.string.not_enough_memory));
                        // On refusal, export ends the mode after a refresh, and import ends it
                        // with RESULT_OK. Either way the screen closes.
                        if(mMode == VRConst.EXPORT_MODE){
                            refreshListView();
                            mSelectionMode.finish();
                        }else if(mMode == VRConst.IMPORT_MODE){
                            mSelectionMode.finish();
                            setResult(RESULT_OK, null);
                        }

                        return -1;
                    }
                }
                // Hands the selected paths and the single destination to the service started from
                // VRUtil.VRTransferServiceStart, which carries out the transfer.
                startService(VRUtil.VRTransferServiceStart(1, selectedFileList, destDirList));
                if(mMode == VRConst.EXPORT_MODE && mSelectionMode != null){
                    refreshListView();
                    mSelectionMode.finish();
                }else if(mMode == VRConst.IMPORT_MODE && mSelectionMode != null){
                    mSelectionMode.finish();
                    setResult(RESULT_OK, null);
                }
                return 0;
            }
            return -1;
        }

    /**
     * A REQUESTCODE_STARTACTIVITY result clears mIsSafeLock, so the next onRestart only re-arms
     * it. From the lock screen, a RESULT_CANCELED or 101 result sets result code 100 and ends the
     * action mode, closing this screen. Any other result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult :: requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
        case VRConst.REQUESTCODE_STARTACTIVITY:
            mIsSafeLock = false;
            break;
        case VRConst.REQUESTCODE_SAFELOCKACTIVITY: // safebox lock screen
            switch (resultCode) {
            case Activity.RESULT_CANCELED:
            case 101:
                setResult(100, null);
                mSelectionMode.finish();
                break;
            }
        }
    }

}
