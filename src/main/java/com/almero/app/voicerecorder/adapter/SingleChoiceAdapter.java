/*
 * Supplies the two rows of a single-choice dialog. In DIALOG_SAVE_LOCATION mode it shows internal
 * and SD rows, with the SD row enabled only when mSet is true. In every other mode it shows
 * overwrite and create-new rows.
 */
package com.almero.app.voicerecorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;

public class SingleChoiceAdapter extends BaseAdapter  {

    private final int mDialogMode;
    private final Context mContext;
    private final boolean mSet;
    
    public SingleChoiceAdapter(Context context, boolean set, int mode) {
        mContext = context;
        mSet = set;
        mDialogMode = mode;
    }

    public int getCount() {
        // There are always exactly two rows; getItem is null and every id is 0, so the chosen row
        // must be read from its position.
        return 2;
    }
    
    public Object getItem(int position) {
        return null;
    }
    
    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(v == null){
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.select_dialog_singlechoice, null);
        }
        
        if (v == null) {
            return null;
        }else{
            TextView mainText = (TextView) v.findViewById(android.R.id.text1);

            // Mode 0: choose save location; otherwise: overwrite or create new file
            if (mDialogMode == VRConst.DIALOG_SAVE_LOCATION) {
                if (position == 0) {
                    mainText.setText(R.string.save_location_internal);
                    mainText.setEnabled(true);
                    mainText.setFocusable(false);
                } else {
                    mainText.setText(R.string.save_location_sd);
                    // With mSet false, row 1 still shows save_location_sd but its text view is
                    // disabled; row 0 is always enabled.
                    if (mSet) {
                        mainText.setEnabled(true);
                        mainText.setFocusable(false);
                    } else {
                        mainText.setEnabled(false);
                        mainText.setFocusable(true);
                    }
                }
            } else {
                if (position == 0) {
                    mainText.setText(R.string.overrite_existing_file);
                } else {
                    mainText.setText(R.string.create_new_file);
                }
            }
        }
        return v;
    }
}
