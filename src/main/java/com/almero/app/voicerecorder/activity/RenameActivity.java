/*
 * Shows a rename dialog for one voice recording over an empty layout and closes the activity once
 * that dialog goes away. onCreate reads the item index and file path from the launching intent,
 * builds and shows the dialog, then wires the title field, whose text watchers and input filters
 * decide when the save button is enabled. Saving renames the file on disk, updates the matching
 * media store row and reloads the voice data. Dismissing the dialog finishes the activity, except
 * when onDestroy itself dismissed it, which is signalled through a flag.
 */
package com.almero.app.voicerecorder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;
import com.almero.widget.SkyEditText;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RenameActivity extends Activity implements TextWatcher, DialogInterface.OnDismissListener {
    private int mItemIndex = 0;
    private Button mDone;
    private SkyEditText mTitleEditText;
    private boolean mOnPause;
    /**
     * Set by onDestroy just before it dismisses the dialog, so onDismiss knows not to call
     * finish() on an activity already being destroyed.
     */
    private boolean mOnDestory = false; 
    private Dialog renameDialog = null;
    private File mSampleFile;
    private File mNewFile;
    private String mItemFilepath = null;
    /**
     * Default recording name plus "_", an eight-digit date and "_"; afterTextChanged uses it to
     * spot names that follow the automatic naming pattern.
     */
    private String DefaultName;
    private String DayName;
    private boolean NeedToCheckNum = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		
		// The activity has no UI of its own; only the dialog is visible.
		LinearLayout linear = new LinearLayout(this);
		setContentView(linear);

	    getIntentConfig();
	    
	    // Must run before setResources, which reads the positive button and the edit field from
	    // the dialog; those views exist only once show() has been called inside
	    // createRenameDialog.
	    createRenameDialog();
	    
	    setResources();
	    
	    // default : disable
	    mDone.setEnabled(false);
	}
	
	private void createRenameDialog() {
        // Create custom dialog
        Context context = new ContextThemeWrapper(this, android.R.style.TextAppearance_Material_DialogWindowTitle);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = li.inflate(R.layout.rename, null);
        
        renameDialog = new AlertDialog.Builder(context).setTitle(getString(R.string.rename))
            .setPositiveButton(R.string.title_save_way, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Read before save() runs, because save() renames the file and reloads the
                    // voice data that the index refers to.
                    boolean isRingtone = VRUtil.isRingtoneByIndex(RenameActivity.this, mItemIndex);
                    boolean save = save();
                    if(save) {
                        if (isRingtone) {
                            VRUtil.resetRingtone(RenameActivity.this, mItemIndex);
                        }
                    } 
                }
        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        }).setView(layout).create();
        renameDialog.show();
        // Keeps the soft keyboard open for as long as the dialog is shown.
        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        renameDialog.setOnDismissListener(this); 
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log("onConfigurationChanged");
    }
	
	/**
	 * Both dialog buttons dismiss the dialog and end up here, so either button closes the
	 * activity.
	 */
	public void onDismiss(DialogInterface dialog) {
	    log("onDismiss");
	    if (mOnDestory) {
	        mOnDestory = false;
        } else {
            finish();
        }
	    renameDialog = null;
	}
	
   public void getIntentConfig() {
        Intent intent = getIntent();
        
        mItemIndex = intent.getIntExtra("FILEINDEX", 0);            
        mItemFilepath = intent.getStringExtra("FILEPATH");

    }

	public void setResources() {
        mDone = ((AlertDialog) renameDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        
        mTitleEditText = (SkyEditText) renameDialog.findViewById(R.id.input_rename);
        mTitleEditText.setSkyEditTextId(1);
        // The field is seeded with the current name and the cursor is moved to its end; the
        // listener is added afterwards, so this setText does not run afterTextChanged.
        mTitleEditText.setText(VRUtil.mVoiceItemName[mItemIndex]);
        mTitleEditText.setSelection(mTitleEditText.getText().toString().length());
        mTitleEditText.addTextChangedListener(this);
        mTitleEditText.setOnKeyListener(editKeyListener);
        // The filters run in array order: the emoji filter first, then the 40-character cap.
        mTitleEditText.setFilters(setTextFilters()); 
        mTitleEditText.requestFocus();
        
        Calendar today = new GregorianCalendar();
        if (VRUtil.getDateUSFormat()) { //US : MMDDYYYY
            // Builds "_" plus MMDDYYYY one digit at a time. MONTH is zero-based, hence the +1; for
            // month value 3, (3/10)%10 gives 0 and 3%10 gives 3, producing "03". The year digits
            // come from /1000, /100 and /10, each taken %10.
            DayName = String.format("_%d%d%d%d%d%d%d%d", (((today.get(Calendar.MONTH)+1)/10)%10), (((today.get(Calendar.MONTH)+1)%10)), ((today.get(Calendar.DAY_OF_MONTH)/10)%10), (today.get(Calendar.DAY_OF_MONTH)%10), (today.get(Calendar.YEAR)/1000)%10, (today.get(Calendar.YEAR)/100)%10, (today.get(Calendar.YEAR)/10)%10, today.get(Calendar.YEAR)%10);
        } else {
            // Same digit scheme in YYYYMMDD order.
            DayName = String.format("_%d%d%d%d%d%d%d%d",  (((today.get(Calendar.YEAR))/1000)%10), (((today.get(Calendar.YEAR))/100)%10), (((today.get(Calendar.YEAR))/10)%10), ((today.get(Calendar.YEAR))%10), (((today.get(Calendar.MONTH)+1)/10)%10), ((today.get(Calendar.MONTH)+1)%10), ((today.get(Calendar.DAY_OF_MONTH)/10)%10), (today.get(Calendar.DAY_OF_MONTH)%10));
        }    
        DefaultName = VRUtil.getDefaultName(this) + DayName + "_";        
    }
	
	private boolean save() {
        //Check if file exist first
	    File f = new File(mItemFilepath);
        // Only the intent's path is checked here, while the file actually renamed below is taken
        // from VRUtil.mVoiceItemPath at the same index.
        if(!f.exists()) {                
            VRUtil.showToast(this, getString(R.string.rename_failed));
            return false; 
        }
        
        mSampleFile = new File(VRUtil.mVoiceItemPath[mItemIndex]);
        String contentType = VRUtil.getFileContentType(getBaseContext(),VRUtil.mVoiceItemPath[mItemIndex]);
        log("save : mSampleFile="+mSampleFile);
        
        // Files stored under the external SD card path need that card to pass its check before
        // they are renamed.
        if (mSampleFile.getAbsolutePath().startsWith(VRConst.mExternalSDCardPath)) {  
            if (!VRUtil.checkExternalSDCard()) {
                VRUtil.showToast(this, getString(R.string.sdcard_error));
                return false;
            } 
        }
        
        if (VRUtil.checkSameNameFile(this, mTitleEditText.getText().toString())) {
            VRUtil.showToast(this, getString(R.string.same_file));
            return false;
        }
        
        ContentResolver resolver = getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media._ID + "=?";
        // The new name is the typed title plus an extension derived from the item's content type,
        // placed in the old file's directory.
        mNewFile = new File(mSampleFile.getAbsolutePath().replace(mSampleFile.getName() , mTitleEditText.getText().toString() + VRUtil.getFileExtension(contentType)));
        // If the rename fails, the method returns before touching the media store, so the database
        // still points at the old file.
        if (!mSampleFile.renameTo(mNewFile)) {
            VRUtil.showToast(this, getString(R.string.rename_failed));
            return false;
        }
        
        ContentValues cv = new ContentValues();
        long modDate = System.currentTimeMillis();
        String fileName = mNewFile.getName();
        int index = fileName.lastIndexOf('.');
        // The title column stores the name without its last extension, for example "memo.m4a"
        // becomes "memo".
        String RealfileName = fileName.substring(0, index);        
        cv.put("title", RealfileName);
        cv.put(MediaStore.Audio.AudioColumns.DATA, mNewFile.getAbsolutePath());
        // The media store keeps DATE_MODIFIED in seconds, hence the division of milliseconds by
        // 1000.
        cv.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, (int) (modDate / 1000));
        // Updates only the row whose _ID matches the stored id for this item.
        resolver.update(base, cv, where, new String[] { String.valueOf(VRUtil.mVoiceItemId[mItemIndex])});
        
        VRUtil.showToast(this, getString(R.string.renamed));
        VoiceDataCollector voiceDataCollector = new VoiceDataCollector(this);     
        // Reloads the voice data so it reflects the new path and title; the cursor is closed right
        // after loading.
        voiceDataCollector.loadVoiceArray();
        voiceDataCollector.closeCursor();
        return true;
    }
	
	private final View.OnKeyListener editKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          boolean handled = true;
          switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:  
              // Back is consumed, and dismisses the dialog, only on key down while the activity is
              // not paused; key up and paused states fall through to default handling.
              if ((mOnPause) || (event.getAction() == KeyEvent.ACTION_UP)) {
                  handled = false;
              } else { 
                  renameDialog.dismiss();
              }
           break;
          default:
              handled = false;
              break;
          }
          return handled;
        }
      };
      
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// afterTextChanged checks mDone for null, so text events that arrive after this point are
		// ignored.
		mDone = null;
		mTitleEditText = null;
		if (renameDialog != null) {
		    // Raised before dismiss() so that onDismiss resets it instead of calling finish()
		    // again.
		    mOnDestory = true;
		    renameDialog.dismiss();
        }
	}
	
    @Override
    protected void onPause() {
        // Read by the Back key listener so it does not dismiss the dialog while paused.
        mOnPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
      mOnPause = false;
      super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void afterTextChanged(Editable s) {
        
        if (mDone == null)
            return;
        
        // Any code point outside the Basic Multilingual Plane, which includes many emoji, disables
        // saving.
        for (int d=0; d< s.toString().length(); d++) {
            if (Character.isSupplementaryCodePoint(s.toString().codePointAt(d)) ) {
                mDone.setEnabled(false);
                return;   
            }
        }
        
        String tempName = mTitleEditText.getText().toString();
        
        // can't save empty string
        if (tempName == null || tempName.length() <= 0) {
            mDone.setEnabled(false);
            return;
        }  
        
        // An unchanged name cannot be saved.
        if (VRUtil.mVoiceItemName[mItemIndex].equals(tempName)) {
            mDone.setEnabled(false);
            return;
        } else { // not empty
            if (tempName.trim().length() > 0) { // enable
                // A name built from the default prefix, as in "<default>_<8 digits>_<n>", splits
                // into three parts only when the default name itself has no "_". If the last part
                // is numeric, up to five characters are allowed: "7" enables save and "123456"
                // disables it. A non-numeric part such as "abc" throws NumberFormatException and
                // enables save.
                if(tempName.contains(DefaultName)) {
                    String[] SplitTitle = tempName.split("_");
                    if (SplitTitle.length == 3) {
                        try {
                            Float.parseFloat(SplitTitle[2].toString());
                            if(SplitTitle[2].toString().length() > 5) {
                                mDone.setEnabled(false);
                            } else {
                                mDone.setEnabled(true);
                            }
                          } catch (NumberFormatException e) {
                            mDone.setEnabled(true);
                          }
                    } else {
                        mDone.setEnabled(true);
                    }
                } else {
                    mDone.setEnabled(true);
                }
            } else { // only space key // disable
                mDone.setEnabled(false);
                return;
            }
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        log("onTextChanged : s ="+s.toString()+", start = "+ start +", before = "+before+", count = "+count);
        String tempString = s.toString();

        //protect first space
        if(start == 0 &&  tempString.indexOf(' ') == 0) {
            tempString = tempString.trim();
            mTitleEditText.setText(tempString);
            mTitleEditText.setSelection(start);
        }
        
        if (tempString.length() > 0 && !VRUtil.validName(tempString.toString())) {
            // cut invalid characters from the end, then re-append the text after the edit
            tempString = VRUtil.cutBackString(tempString);
            // Characters keep being trimmed until the kept prefix is valid or empty; the text
            // after the edited range (start + count) is then appended unchanged.
            while (tempString.length() > 0 && !VRUtil.validName(tempString.toString())) {
                tempString = VRUtil.cutBackString(tempString);
            }
            tempString += s.toString().substring(start + count, s.toString().length());
            mTitleEditText.setText(tempString);
            mTitleEditText.setSelection(start);
            
            VRUtil.showToast(getBaseContext(), getString(R.string.invalid_fillename));
            return;
        }
    }
    
    private void log(String msg) {
        String TAG = "VoiceRecorder : " + "RenameActivity";
        Log.i(TAG, msg);
    }
    
    public void onBackPressed() {
          super.onBackPressed();
          finish();
    }
    
    /**
     * The emoji filter returns "" to drop a pasted or typed chunk that contains emoji and shows a
     * toast; returning null keeps the input as typed.
     */
    public InputFilter[] setTextFilters() {
         
        InputFilter filterImoji  = new InputFilter() {
            
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                
                String mSrcText = String.valueOf(src.subSequence(start, end));
                String result = null;                 
                if(VRUtil.hasEmoji(mSrcText)){
                    VRUtil.showToast(RenameActivity.this, getString(R.string.invalid_imoji));
                    result = "";
                }
                return result;
            }
        };
               
        InputFilter[] filters = new InputFilter[]{ filterImoji, new InputFilter.LengthFilter(40)};
        
        return filters;
    }
    
}
