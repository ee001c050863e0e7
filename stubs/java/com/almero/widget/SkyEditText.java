/*
 * Stand-in for the maker's EditText widget (its widget library is served by no registry): a plain
 * EditText that keeps the id the app gives it.
 */
package com.almero.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SkyEditText extends EditText {

    private int mSkyEditTextId;

    public SkyEditText(Context context) {
        super(context);
    }

    public SkyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSkyEditTextId(int id) {
        mSkyEditTextId = id;
    }
}
