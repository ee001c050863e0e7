package com.almero.app.voicerecorder.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * One handle of EditDualSliderComponent: its bitmap, its top-left position and its id (1 start,
 * 2 end). Not a View; the slider draws the bitmap itself at getX(), getY().
 */
public class EditComponentIndicator {

	private final Context mContext;
	private Bitmap mBitmap;
	private int mX;
	private int mY;
	private int mID;

	public EditComponentIndicator(Context context) {
		mContext = context;
	}

	public void setBitMap(int drawableId) {
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setPoint(Point point) {
		mX = point.x;
		mY = point.y;
	}

	public void setID(int id) {
		mID = id;
	}

	public int getID() {
		return mID;
	}

	public void setX(int x) {
		mX = x;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
