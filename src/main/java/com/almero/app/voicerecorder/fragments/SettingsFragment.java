/*
 * Shows the recorder's preference screen and keeps two entries in step with the device and with
 * user edits: a storage-location list and a default recording name. onCreate inflates the XML,
 * caches both preferences in static fields and registers a receiver for media eject and mount.
 * onResume refreshes the summaries and attaches this fragment as the change and click listener,
 * and onDestroy unregisters the receiver and clears the cached state. Clicking the name entry
 * fills its editor with the saved name and attaches the input filters and mWatcher. mWatcher
 * shortens text that validTitleName rejects and enables saving only for a nonblank new name with
 * no supplementary characters. onPreferenceChange writes the chosen storage path into
 * VRUtil.mDataPath.
 */
package com.almero.app.voicerecorder.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener
{
    static final String SHARED_PREFS_NAME = "com.almero.app.voicerecorder_preferences";
        
    static final String KEY_STORAGE = "storage_location";
    static final String KEY_DEFAULT_NAME = "default_name";
    
    /**
     * Static, so shared by every instance of this fragment; set in onCreate, cleared in onDestroy,
     * and also reassigned from the preference passed to the listeners.
     */
    private static ListPreference mStorage;
    private static VREditTextPreference mDefaultName;
    /**
     * Saved default name as last read or accepted; mWatcher compares the edited text against it to
     * keep the save button off for an unchanged name.
     */
    private String mSTRdefaultName = null;

    
    static final String KEY_DURATION_LIMIT = "duration_limit";
    
    
    /**
     * With readAgain false, the library applies the XML defaults only if it has not done so
     * before, so values the user already chose are not overwritten.
     */
    public static void setDefaultValues( Context context ) 
    {                
        PreferenceManager.setDefaultValues( context, SHARED_PREFS_NAME, Context.MODE_PRIVATE, R.xml.voicerecorder_preferences, false );
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.voicerecorder_preferences);
        mStorage = (ListPreference)findPreference(KEY_STORAGE);
        mDefaultName = (VREditTextPreference)findPreference(KEY_DEFAULT_NAME);
        mSTRdefaultName = VRUtil.getDefaultName(getActivity());
 
        // Media eject and mount broadcasts carry a file: data URI, and a filter with no data
        // scheme does not match intents that have data, so the scheme is needed for the receiver
        // to fire.
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction( Intent.ACTION_MEDIA_EJECT);    
        systemFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        systemFilter.addDataScheme("file");
        // Registered on the base context; onDestroy must unregister on that same context.
        getActivity().getBaseContext().registerReceiver(mBroadCastReciever_MM, systemFilter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    public void onDestroy() {
        super.onDestroy(); 
        // Unregistering comes before mStorage is cleared below, because the receiver dereferences
        // mStorage without a null check.
        getActivity().getBaseContext().unregisterReceiver(mBroadCastReciever_MM);      
        mStorage = null;
        mDefaultName = null;
        mSTRdefaultName = null;
        if( mWatcher != null )
        {
            mWatcher = null;
        }
    }

    public void onResume() {
        super.onResume();      
        // Summaries are refreshed first, since the card may have been removed or the name changed
        // while paused; listeners are then attached again on each resume.
        updateSummary();
        setPreferenceListeners( this );
    }

    public void onPause() {
        super.onPause(); 
    }

    
    private void updateSummary() {
        mDefaultName.setSummary(mSTRdefaultName);
        updateStoragePreferences();
    }
    
    private BroadcastReceiver mBroadCastReciever_MM = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();

            if(strAction.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
                // An open storage dialog is dismissed on eject so no choice is made against a card
                // that has just gone, then the list is refreshed.
                if( mStorage.getDialog() != null )
                {                    
                    mStorage.getDialog().dismiss();
                }
                updateStoragePreferences();
            }
            else if(strAction.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0)
            {
                updateStoragePreferences();
            }

        }

    };

    private void updateStoragePreferences()
    {
        // A stored value of "1" with no external card is reset to "0" both in VRUtil's stored
        // config and in the list, so the list never shows that value while no card is present.
        if( !VRUtil.checkExternalSDCard() && VRUtil.getStorageLocationConfig( getActivity()).equals("1") )
        {
            VRUtil.setStorageLocationConfig( getActivity(), "0" );
            mStorage.setValue("0");                    
        }
        // The list is selectable only while an external card is present; its summary is then taken
        // from the entry of the current value.
        mStorage.setEnabled(VRUtil.checkExternalSDCard()); 
        mStorage.setSummary(mStorage.getEntry());        
    }

    private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {
        mStorage.setOnPreferenceChangeListener( listener );
        mDefaultName.setOnPreferenceChangeListener( listener );
        // The cast needs the listener to also implement OnPreferenceClickListener; the only caller
        // passes this fragment, which does.
        mDefaultName.setOnPreferenceClickListener( (Preference.OnPreferenceClickListener)listener );               
    }

    public boolean onPreferenceClick(Preference preference) {
        
        log("onPreferenceClick");
        // Only the name entry is handled; any other key returns false.
        if( KEY_DEFAULT_NAME.equals(preference.getKey() ) )
        {
            mSTRdefaultName = VRUtil.getDefaultName(getActivity());
            if( mDefaultName == null )
            {
                mDefaultName = (VREditTextPreference)preference;
            }
            if( mDefaultName != null && mSTRdefaultName != null )
            {
                // The text is filled before mWatcher is added, so this initial fill does not run
                // the watcher; the cursor is placed after the last character.
                mDefaultName.getSkyEditText().setText(mSTRdefaultName);
                mDefaultName.getSkyEditText().setSelection(mDefaultName.getSkyEditText().getText().toString().length());
                mDefaultName.getSkyEditText().setFilters( setTextFilters() );
                // Once the watcher is attached, the positive button is relabeled and disabled, so
                // saving needs an edit that mWatcher accepts.
                mDefaultName.getSkyEditText().addTextChangedListener(mWatcher);
                ((AlertDialog)mDefaultName.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.title_save_way);
                ((AlertDialog)mDefaultName.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                return true;
            }
        }
        return false;
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public boolean onPreferenceChange(Preference pref, Object newValue)
    {
        log("onPreferenceChange");
                
        if( KEY_STORAGE.equals( pref.getKey() ) )
        {
            mStorage = (ListPreference)pref;
            // The summary comes from the entry at the index of the new value, because the
            // preference still holds the old value while this listener runs.
            int idx = mStorage.findIndexOfValue((String) newValue);
            mStorage.setSummary(mStorage.getEntries()[idx]);
           
            // "0" selects VRConst.mDataPath1 and any other value selects mDataPath2.
            if( newValue.equals("0") )
                VRUtil.mDataPath = VRConst.mDataPath1;
            else
                VRUtil.mDataPath = VRConst.mDataPath2;            
            mStorage.setEnabled(VRUtil.checkExternalSDCard());
        }
        else if( KEY_DEFAULT_NAME.equals(pref.getKey() ) )
        {
            mDefaultName = (VREditTextPreference)pref;
            mSTRdefaultName = newValue.toString();
            mDefaultName.setSummary(mSTRdefaultName);     
        }              
        // Returning true lets the framework save the new value.
        return true;
    }
        
    
    TextWatcher mWatcher = new TextWatcher(){

        @Override
        public void afterTextChanged( Editable s )
        {
            log("afterTextChanged : s =" + s.toString());
            
            if(((AlertDialog)mDefaultName.getDialog()) != null )
            {
                Button mPositiveButton = ((AlertDialog)mDefaultName.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
                
                if( mPositiveButton != null )
                {
                    // Scans by char index; codePointAt on the high half of a surrogate pair
                    // returns the full code point, so any supplementary character is caught at its
                    // first index and disables save.
                    for( int i = 0; i < s.toString().length(); i++ )
                    {
                        if( Character.isSupplementaryCodePoint(s.toString().codePointAt(i)) )
                        {
                            mPositiveButton.setEnabled(false);
                            return;
                        }
                    }
                    // Save stays off for empty text, for text equal to the saved name and for
                    // all-whitespace text; with saved name "Memo", "Memo" and "   " keep it off
                    // while "Memo 2" turns it on.
                    String tempName = mDefaultName.getSkyEditText().getText().toString();
                    if( tempName == null || tempName.length() <= 0 )
                    {
                        mPositiveButton.setEnabled(false);
                        return;
                    }
                    
                    if( mSTRdefaultName.equals(tempName) )
                    {
                        mPositiveButton.setEnabled(false);
                        return;
                    }
                    
                    if( tempName.trim().length() <= 0 )
                    {
                        mPositiveButton.setEnabled(false);
                        return;
                    }
                    mPositiveButton.setEnabled(true);
                    (((AlertDialog)mDefaultName.getDialog())).setIcon(2);
                }
            }
        }

        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {
            
        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {
            log("onTextChanged : s =" + s.toString() + ", start = " + start + ", before = " + before + ", count = " + count);                
            String tempString = s.toString();
            
            // A space at the start of an edit at position 0 is removed with trim, which also
            // strips trailing spaces, and the cursor goes back to 0; for example " abc" becomes
            // "abc".
            if( start == 0 )
            {	// drop leading spaces
            	if( tempString.indexOf(' ') == 0 )
            	{
            		tempString = tempString.trim();
            		mDefaultName.getSkyEditText().setText(tempString);
            		mDefaultName.getSkyEditText().setSelection(start);
            	}
            }
            
            // Rejected text is shortened with cutBackString until validTitleName accepts it or it
            // is empty; the text after the inserted span, from start+count to the end, is then
            // appended.
            if( tempString.length() > 0 && !VRUtil.validTitleName(tempString) )
            {
                tempString = VRUtil.cutBackString(tempString);
                while( tempString.length() > 0 )
                {
                    if( VRUtil.validTitleName(tempString) )
                    {
                        break;
                    }
                    tempString = VRUtil.cutBackString(tempString);
                }
                tempString += s.toString().substring(start+count,s.toString().length());
                // setText here runs this watcher again on the corrected text; the cursor returns
                // to the edit position and a toast explains the rejection.
                mDefaultName.getSkyEditText().setText(tempString);
                mDefaultName.getSkyEditText().setSelection(start);
                VRUtil.showToast(getActivity().getBaseContext(), getString(R.string.invalid_fillename_title));
            }
        }
    };
    
    /**
     * Filters run in array order, so input rejected by the emoji filter never reaches the length
     * cap.
     */
    public InputFilter[] setTextFilters()
    {
        InputFilter filterImoji = new InputFilter(){
            public CharSequence filter( CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend )
            {
                String mSrcText = String.valueOf(source.subSequence(start, end));
    
                if (VRUtil.hasEmoji(mSrcText))
                {
                    VRUtil.showToast(getActivity(), getString(R.string.invalid_imoji));
                    // Returning "" drops the whole inserted chunk, not only the emoji; returning
                    // null keeps the input unchanged.
                    return "";
                }
    
                return null;
            }
        };

        // Caps the name at 20 chars, where a surrogate pair counts as two.
        InputFilter[] filters = {filterImoji, new InputFilter.LengthFilter(20)};           
        return filters;

    }
    

    private void log(String msg)
    {
        final String TAG = "VoiceRecorder : " + SettingsFragment.class.getSimpleName();
        Log.i(TAG, msg);
    }

}
