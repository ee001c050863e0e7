/*
 * Supplies the share chooser's rows, each showing a label and an icon taken from parallel arrays
 * at the same position. The row count is fixed from the label array when the adapter is built.
 */
package com.almero.app.voicerecorder.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;

public class ListLongClickSharedAdapter extends BaseAdapter {

    private Context mContext;
    private CharSequence[] mItems;
    private Drawable[] mItemsDrawble;
    private int mCount;
    
    public ListLongClickSharedAdapter(Context context, CharSequence[] items, Drawable[] itemsDrawble) {
        mContext = context;
        mItems = items;
        mItemsDrawble = itemsDrawble;
        // The count comes from the label array, so the icon array must have at least as many
        // entries or getView throws for the later positions.
        mCount = mItems.length;
    }

    public int getCount() {
        return mCount;
    }
    
    /**
     * Rows have no item objects, and ids equal positions, so callers identify a choice by position
     * alone.
     */
    public Object getItem(int position) {
        return null;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused; shared_list_array is inflated only when none is passed in.
        if(v == null){
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.shared_list_array, null);
        }
        
        if (v == null) {
            return null;
        }else{
            TextView text = (TextView) v.findViewById(R.id.shared_text);
            ImageView icon = (ImageView) v.findViewById(R.id.shared_icon);
            text.setText(mItems[position]);
            // A null icon clears the image a recycled row may still show.
            if (mItemsDrawble[position] != null) {
                icon.setImageDrawable(mItemsDrawble[position]);
            } else {
                icon.setImageDrawable(null);
            }
        }
        
        return v;
    }

}
