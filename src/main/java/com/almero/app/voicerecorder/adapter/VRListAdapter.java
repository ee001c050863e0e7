/*
 * Binds the recordings list through SimpleAdapter and marks the row the host activity reports as
 * current. On that row, a play or pause icon appears when the player service has a state, and the
 * title is selected; other rows hide the icon and deselect. Titles are always overwritten from
 * VRUtil.mVoiceItemName by position, so that array must cover every row in the data. The context
 * must implement Callback.
 */
package com.almero.app.voicerecorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import java.util.List;
import java.util.Map;

public class VRListAdapter extends SimpleAdapter {

    private final Callback mCallBack;
    
    public interface Callback {
        public int onGetCurrentItem();
    }

    public VRListAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The cast throws ClassCastException unless the context implements Callback.
        mCallBack = (Callback)context;
    }

    public void setPlayingIcon(ImageView playImgView) {
        // Player state 3: stopped, 2: paused
        if (VRUtil.getVRServiceBinder() != null && VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
            int value = R.drawable.voice_recording_playon;
            if (VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PAUSESTATE) {
                value = R.drawable.voice_recording_pause;
            }
            super.setViewImage(playImgView, value);
            playImgView.setVisibility(View.VISIBLE);
        } else {
            playImgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    /**
     * The position is not used; the whole list is refreshed.
     */
    public void refreshItemView(int position) {
        super.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ImageView playImgView = (ImageView)view.findViewById(R.id.icon_playing);
        TextView titleTextView = (TextView)view.findViewById(R.id.text11);

        // Icon visibility and selection are set in both branches because a recycled row may still
        // carry the current row's state.
        if (position == mCallBack.onGetCurrentItem()) {
            setPlayingIcon(playImgView);
            titleTextView.setSelected(true);
        } else {
            playImgView.setVisibility(View.GONE);
            titleTextView.setSelected(false);
        }

        // This replaces whatever SimpleAdapter bound to text11 with the name at the same position
        // in VRUtil.mVoiceItemName.
        setViewText(titleTextView, VRUtil.mVoiceItemName[position]);
        return view;
    }

}
