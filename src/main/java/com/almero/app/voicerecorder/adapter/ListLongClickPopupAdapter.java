/*
 * Runs the long-press menu for one recording in the list, along with the delete confirmation and
 * share chooser it can open. createPopup picks a menu string array based on the system property
 * persist.finger.bumper.state and shows it in a dialog. Each tapped row maps to rename, share,
 * ringtone, delete or a call back into the host activity, and that mapping is chosen by reading
 * the same property again at tap time. Recordings are addressed by index into
 * VRUtil.mVoiceItemPath and VRUtil.mVoiceItemName, so the index must stay valid while a dialog is
 * open. A receiver registered while the menu shows closes it on two bumper test actions.
 */
package com.almero.app.voicerecorder.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListAdapter;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.activity.RenameActivity;
import com.almero.app.voicerecorder.drm.VoiceRecorderDrmManager;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

import java.util.Collections;
import java.util.List;

public class ListLongClickPopupAdapter {

    private Activity mCurActivity = null;
    private Dialog mSharePopup;
    private Dialog mDeleteDialog;
    private Dialog mLongClickDialog;
    private ListAdapter mAdapter = null;
    private final Callback mCallBack;
    
    public interface Callback {
        public void mGotoFingerScanActivity(int mode);
    }
    
    public ListLongClickPopupAdapter(Activity activity, ListAdapter adapter){
        mCurActivity = activity;
        mAdapter = adapter;
        // The cast throws ClassCastException unless the activity implements Callback, so only such
        // activities can construct this adapter.
        mCallBack = (Callback)activity;
    }
    
    /**
     * Both registered actions have the same effect: the open long-click menu, if any, is
     * dismissed.
     */
    private BroadcastReceiver mBootCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent){
            if (intent.getAction().equals("com.almero.app.fingerscan.bumper.test.on")) {
                if (mLongClickDialog != null) mLongClickDialog.dismiss();
            }else if(intent.getAction().equals("com.almero.app.fingerscan.bumper.test.off")){
                if (mLongClickDialog != null) mLongClickDialog.dismiss();
            }
              
          }
    };
    
    public void createPopup(int index) {
        final int selectedIndex = index;
        boolean enableVisible[] = null;
        String SelectBumperSafeState = "persist.finger.bumper.state";
        String listItem[] = null; 
        int safemode = 0;
        
        // The property defaults to 0, so a device without it gets the normal list_menu.
        safemode = SystemProperties.getInt(SelectBumperSafeState, 0);
        if(safemode==1)
            listItem = mCurActivity.getResources().getStringArray(R.array.safe_show_menu);
        else {
            listItem = mCurActivity.getResources().getStringArray(R.array.list_menu);
        }
        enableVisible = new boolean [listItem.length];

        // Only row 1 (Share in both menus) can be disabled, and only when VoiceRecorderDrmManager
        // reports the recording as DRM content; for a four-row menu and a DRM file the flags
        // become {true, false, true, true}.
        for (int i = 0; i < listItem.length; i++) {
            if (i == 1 && VoiceRecorderDrmManager.isDrmContents(mCurActivity, VRUtil.mVoiceItemPath[index])) {
                enableVisible[i] = false;
            } else {
                enableVisible[i] = true;
            }
        }
        
        LongClickPopupItemControlAdapter adapter = new LongClickPopupItemControlAdapter(
                mCurActivity, listItem, enableVisible);
        
        String fileName = VRUtil.mVoiceItemName[index];
        mLongClickDialog = new AlertDialog.Builder(mCurActivity).setTitle(String.format("%s", fileName))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final int safemoderef;
                        // The property is read again here rather than reusing safemode, so the
                        // meaning of which follows its value at tap time.
                        safemoderef = SystemProperties.getInt("persist.finger.bumper.state", 0);
                        
                        if(safemoderef ==1){
                            // Here row 2 is the finger scan entry, which shifts ringtone and
                            // delete to rows 3 and 4; which = 3 sets the ringtone in this branch
                            // but deletes in the other.
                            switch(which) {
                            case 0: // Rename
                                // RenameActivity receives both the list index and the file path of
                                // the chosen recording.
                                Intent intent = new Intent(mCurActivity, RenameActivity.class);
                                intent.putExtra("FILEINDEX", selectedIndex);
                                intent.putExtra("FILEPATH", VRUtil.mVoiceItemPath[selectedIndex]);
                                mCurActivity.startActivity(intent);
                                dismissPopup();
                                break;
                                
                            case 1: // Share
                        send(selectedIndex);
                        dismissPopup();
                        break;
                            case 2: // Finger scan
                                // The host activity decides what to start; this class only passes
                                // the request code.
                                mCallBack.mGotoFingerScanActivity(VRConst.REQUEST_FINGERSCAN_MOVESAFEBOX);
                                dismissPopup();
                                break;
                                
                            case 3: // Set as ringtone
                                setAsRingtone(selectedIndex);
                                dismissPopup();
                                break;

                            case 4: // Delete
                                // The confirmation is a separate dialog, so closing the menu right
                                // after it does not close the confirmation.
                                createDeletePopup(selectedIndex);
                                dismissPopup();
                                break;

                            default:
                                break;
                            }
                        }else{
                            switch(which) {
                            case 0: // Rename
                                Intent intent = new Intent(mCurActivity, RenameActivity.class);
                                intent.putExtra("FILEINDEX", selectedIndex);
                                intent.putExtra("FILEPATH", VRUtil.mVoiceItemPath[selectedIndex]);
                                mCurActivity.startActivity(intent);
                                dismissPopup();
                                break;
                                
                            case 1: // Share
                        send(selectedIndex);
                        dismissPopup();
                        break;
                                
                            case 2: // Set as ringtone
                                setAsRingtone(selectedIndex);
                                dismissPopup();
                                break;

                            case 3: // Delete
                                createDeletePopup(selectedIndex);
                                dismissPopup();
                                break;

                            default:
                                break;
                            }
                        }
                    }
                }
                ).create();
        mLongClickDialog.show();
        // Registration happens after show so that a bumper broadcast can close this menu. Each
        // call to createPopup registers the receiver again, and dismissPopup unregisters it.
        registerBumperReceiver();
    }
    
    /**
     * The receiver is unregistered inside the null check, so it runs only when a menu is held, and
     * clearing the field makes a second call do nothing.
     */
    public void dismissPopup() {
        if (mLongClickDialog != null) {
            mLongClickDialog.dismiss();
            mLongClickDialog = null;
            mCurActivity.unregisterReceiver(mBootCompleteReceiver);
        }
    }
    
    public boolean isShowPopup() {
        if (mLongClickDialog != null && mLongClickDialog.isShowing())
            return true;
        else
            return false;
    }
    
    public void createDeletePopup(int index) {
        final int selectedIndex = index;
        // The list shows mAdapter as single-choice rows with row 0 checked; taps on the rows do
        // nothing, and only Yes deletes.
        mDeleteDialog = new AlertDialog.Builder(mCurActivity)
                                            .setTitle(R.string.delete)
                                            .setMessage(mCurActivity.getString(R.string.Dialog_Question_Delete_MSG))
                                            .setSingleChoiceItems (mAdapter, 0, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                // A new collector loads the voice array before deleting by index, and its cursor
                // is closed only after the toast is shown.
                VoiceDataCollector mVoiceDataCollector = new VoiceDataCollector(mCurActivity);
                mVoiceDataCollector.loadVoiceArray();
                
                mVoiceDataCollector.deleteRecord(selectedIndex);
                
                VRUtil.showToast(mCurActivity, mCurActivity.getString(R.string.Dialog_Deleted_MSG));
                        
                mVoiceDataCollector.closeCursor();
            }
        })
        .setNegativeButton(R.string.No, null).create();
        
        mDeleteDialog.show();
    }
    
    /**
     * The Yes and No buttons close the dialog without clearing mDeleteDialog, which is why
     * isShowDeletePopup also checks isShowing.
     */
    public void dismissDeletePopup() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }
    
    public boolean isShowDeletePopup() {
        if (mDeleteDialog != null && mDeleteDialog.isShowing())
            return true;
        else
            return false;
    }
    
    public void setAsRingtone(int index) {
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = {""} ;
        ContentResolver cr = mCurActivity.getContentResolver();
        
        selectionArgs[0] = VRUtil.mVoiceItemPath[index];
        // Rows are ordered by _ID and only the first is read, so if several rows share the path,
        // the lowest id is used.
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, VRUtil.stringDB,
                where, selectionArgs, MediaStore.Video.Media._ID);
        Uri newUri = null;
        if(c != null && c.moveToFirst()){
                String idS = c.getString(c.getColumnIndexOrThrow("_id"));
                newUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + idS);
        }
        
        if (newUri != null) {
            Settings.System.putString(
                    mCurActivity.getContentResolver(),Settings.System.RINGTONE, newUri.toString()
                );
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            cr.update(newUri, cv, null, null);
            RingtoneManager.setActualDefaultRingtoneUri(mCurActivity, RingtoneManager.TYPE_RINGTONE, newUri);
            VRUtil.showToast(mCurActivity, mCurActivity.getString(R.string.Dialog_SetRingtone_MSG));
        }
        
        if (c != null) {
            c.close();
        }
    } 
    
    /**
     * Builds an ACTION_SEND intent for the recording's MediaStore entry. The path is quoted by
     * appendEscapedSQLString instead of being bound as a selection argument, and the MIME type
     * comes from the row's mime_type column. When no row matches, no chooser is shown.
     */
    public void send(int index) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        StringBuilder where = new StringBuilder(MediaStore.Audio.Media.DATA + " = ");
        DatabaseUtils.appendEscapedSQLString(where, VRUtil.mVoiceItemPath[index]);
        ContentResolver cr = mCurActivity.getContentResolver();
        
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, VRUtil.stringDB,
                where.toString(), null, MediaStore.Video.Media._ID);
        c.moveToFirst();
        Uri uri;
        int dbcount = c.getCount();
        
        if (dbcount != 0) {
            c.moveToPosition(0);
            String idS = c.getString(c.getColumnIndexOrThrow("_id"));
            String mime = c.getString(c.getColumnIndexOrThrow("mime_type"));
            
            uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + idS);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            onCreateChooseMenu(intent);
        }
        
        if (c != null) {
            c.close();
        }
    }
    
    /**
     * Lists the activities that accept the intent. With none, nothing happens; with one, it starts
     * directly; with several, they are sorted by display name and shown in a dialog.
     * resolvedIntent is a copy, and startResolvedActivity sets its component, so the caller's
     * intent is left unchanged.
     */
    public void onCreateChooseMenu(Intent intent){
        final  Intent resolvedIntent = new Intent(intent);
        PackageManager mPm = mCurActivity.getPackageManager();
        final List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);
        
        if(list.size() > 0){
            if(list.size()>1){
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(
                            mPm));

                    // Labels and icons are filled in the sorted order, so dialog position which
                    // maps straight back to list.get(which).
                    CharSequence[] items= new CharSequence[list.size()];
                    Drawable[] itemsDrawble = new Drawable[list.size()];
                    for (int i=0; i<list.size(); i++) {
                        ResolveInfo info = list.get(i);
                        items[i] = info.loadLabel(mPm).subSequence(0,
                                info.loadLabel(mPm).length());
                        itemsDrawble[i] = info.loadIcon(mPm);
                    }
                    
                    ListLongClickSharedAdapter adapter = new ListLongClickSharedAdapter(mCurActivity, items, itemsDrawble);
                    
                    mSharePopup = new AlertDialog.Builder(mCurActivity).setTitle(R.string.share)
                                .setAdapter (adapter, new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int
                                                    which) {
                                                startResolvedActivity(resolvedIntent, list.get(which));
                                            }
                                        })
                                .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSharePopup.dismiss();
                                    }
                                })
                                .create();
                
                    mSharePopup.show();
                    
                    // Clearing mSharePopup on dismiss covers both the Cancel button and a
                    // dismissal from outside this class.
                    mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        public void onDismiss(DialogInterface dialog) {
                            mSharePopup = null;
                        }
                    });
                    
            }else{   // Only one match: start it directly without a chooser
                startResolvedActivity(resolvedIntent, list.get(0));
                return;
            }
        }
    }
    
    /**
     * Setting an explicit component sends the intent to the chosen activity without another system
     * chooser.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo info) {
        ActivityInfo ai = info.activityInfo;
        intent.setComponent(new ComponentName(
                ai.applicationInfo.packageName, ai.name));
        mCurActivity.startActivity(intent);
    }

    private void registerBumperReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.almero.app.fingerscan.bumper.test.on");
        intentFilter.addAction("com.almero.app.fingerscan.bumper.test.off");
        
        mCurActivity.registerReceiver(mBootCompleteReceiver, intentFilter);
    }
}
