package com.almero.app.voicerecorder.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRUtil;

/**
 * Trim-range slider over a timeline. Values are milliseconds (1000 is treated as one second),
 * handle positions are pixels, and onDraw converts between the two.
 */
public class EditDualSliderComponent extends View {

	private static final String TAG = "VoiceRecorder : " + EditDualSliderComponent.class.getSimpleName();

	/**
	 * Index 0 is the left (start) handle with ID 1, index 1 the right (end) handle with ID 2.
	 * mIndicatorID 0 means no handle is grabbed.
	 */
	private final EditComponentIndicator mIndicator[] = new EditComponentIndicator[2];
	private int mIndicatorID = 0;

	private Paint mPaintBackground;   //gray background.
	private Paint mPaintSelected;     //selected progress bar
	private Paint mPaintNotSelected;
	private Paint mPaintPlayBar;         //play bar.
	private Paint mPaintPlayProgressed;  //display played progress bar.(blue)
	private Paint mPaintSeperatorBar;
	private Paint mPaintText;
	private Paint mPaintTextBlue;
	private Paint mPaintTextRed;
	private Paint mPaintPointBar;

	private Rect  mRectangleBackground;
	private Rect 	mRectangleSelected;
	private Rect 	mRectangleNotSelected1;
	private Rect 	mRectangleNotSelected2;
	private Rect  mRectanglePlayBar;   //PlayPosition bar rectangle.
	private RectF  mRectangleLeftPointBar;
	private RectF  mRectangleRightPointBar;
	private RectF  mSeperatorBar;
	private Rect  mRectanglePlayProgressed;

	private double mSliderWidth; //It's the size of the progress in the ProgressBar
	private double mSliderHeight;
	private double mScreenWidth;
	/**
	 * Field initializers run after super(context) returns, so getResources() is already usable
	 * here.
	 */
	private final int mInsideRectMargin  = getPxFromDip(42); //horizontal margin of the progress bar
	private final int mOutsideRectMargin = getPxFromDip(22); //horizontal margin of the background

	// user set value variable
	private int mStartValue;
	private int mEndValue;
	/**
	 * 0 means unset; getMaxValue() then reports 5000.
	 */
	private long mMaxValue = 0;
	private long mPlayPosition = 0;
	private Point mPointIndicatorStart;
	private Point mPointIndicatorEnd;
	private int mStartX;
	private int mStartY;
	private int mEndX;
	private int mEndY;
	private boolean mInitialisedSlider;
	private boolean mSetByValue = false;
	private boolean mIsPlay = false;

	//end user set value
	private int oneSecLength = 0;
	/**
	 * The time texts and the play-bar offset read these, not mStartValue/mEndValue.
	 */
	private int mTmpStartTimeValue;    //current progress bar's start time.
	private int mTmpEndTimeValue;      //current progress bar's end time
	private boolean mValueChanged = false;

	private Typeface TypeFace = null;


	/**
	 * Initializes a new EditDualSliderComponent.
	 */

	public EditDualSliderComponent(Context context) {
		super(context);
		setFocusable(true);
		mPointIndicatorStart = new Point();
		mPointIndicatorEnd = new Point();
	}

	public EditDualSliderComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		mPointIndicatorStart = new Point();
		mPointIndicatorEnd = new Point();
		mInitialisedSlider = false;

	}
 
	/**
	 * Truncates toward zero. At density 1.5, 17 dip gives 25 px (25.5 cut down); at density 2.0,
	 * 42 dip gives 84 px.
	 */
	public int getPxFromDip(int dip){

		int pixel = 0;
		float scale;

		scale = getResources().getDisplayMetrics().density;
		pixel = (int) (dip * scale);

		return pixel;
	}

	/**
	 * Does not redraw; the new position shows on the next onDraw.
	 */
	public void cleanCurrentPlayPosition(){
		mPlayPosition = 0;
	}

	/**
	 * Move the position progress
	 * @param position 
	 *
	 */
	public void movePlayProgress(int position){
		mPlayPosition = position;
		invalidate();
	}

	/**
	 * Only stored. On the next draw it decides whether the played bar is drawn and whether moving
	 * the start handle drags the play position with it.
	 */
	public void isPlaying(boolean isPlay){
		mIsPlay = isPlay;
	}

	/**
	 * Draws the slider vie(overriding super class method).
	 *
	 * @param canvas The canvas
	 */

	@Override
		protected void onDraw(Canvas canvas) {

			// This is used to position and size indicators and the info
			// text.
			// Execute initialization code on first call
			if (!mInitialisedSlider) {

				// Loaded once per instance and shared by all three text paints.
				if ( TypeFace == null)
					TypeFace = Typeface.createFromAsset(getContext().getAssets(), "vega_num.ttf");

				mInitialisedSlider = true;
				mIndicator[0] = new EditComponentIndicator(getContext()); //left indicator
				mIndicator[1] = new EditComponentIndicator(getContext()); //right indicator
				// Measured only on the first draw; width and slider width keep these values for
				// the life of the view.
				mScreenWidth = getMeasuredWidth();
				// Example: width 720 px, density 2.0, margin 84 px, so the bar is 720 - 168 = 552
				// px.
				mSliderWidth = mScreenWidth - (mInsideRectMargin * 2);  //real size of progress bar
				mSliderHeight = getMeasuredHeight();

				log("onDraw : mSliderHeight = " + mSliderHeight);

				mIndicator[0].setBitMap(R.drawable.select_handle_left);
				mIndicator[1].setBitMap(R.drawable.select_handle_right);
				//start point(mPointIndicatorStart.x, mPointIndicatorStart.y) - set the position of indicator(left/right circle)
				mPointIndicatorStart.x = mInsideRectMargin - (mIndicator[0].getBitmap().getWidth());  //indicator start point's start position X(left)
				mPointIndicatorStart.y = (int) (0.42857143f * mSliderHeight); //indicator's start Y position(HEIGHT).
				//end point.
				mPointIndicatorEnd.x = mInsideRectMargin + (int)mSliderWidth;  //indicator end point's end position X(right)	
				mPointIndicatorEnd.y = (int) (0.42857143f * mSliderHeight);

				mIndicator[0].setPoint(mPointIndicatorStart); //set point for circle(indicator)
				mIndicator[1].setPoint(mPointIndicatorEnd);

				// ID 1 = start indicator, ID 2 = end indicator
				mIndicator[0].setID(1);
				mIndicator[1].setID(2);

				// Without an earlier setValues() call, the range defaults to the whole duration.
				if (!mSetByValue) {
					setStartValue(0);
					setEndValue((int) getMaxValue());
					mTmpStartTimeValue = getStartValue();
					mTmpEndTimeValue = getEndValue();
				}


				//gray background(start point)
				mPaintBackground = new Paint();
				mPaintBackground.setColor(0xFF303030);
				mPaintBackground.setAntiAlias(true);	
				//border_color
				mPaintPlayBar = new Paint();  //the line in the progress bar.
				mPaintPlayBar.setColor(0xFF0096BE);
				mPaintPlayBar.setAntiAlias(true);	

				//start/end point bar
				mPaintPointBar = new Paint(); 
				mPaintPointBar.setColor(0xFFB4C2D9);
				mPaintPointBar.setAntiAlias(true);	

				//separator bar color
				mPaintSeperatorBar = new Paint(); 
				mPaintSeperatorBar.setColor(0xFFB4C2D9);
				mPaintSeperatorBar.setAntiAlias(true);	

				//the already played color
				mPaintPlayProgressed = new Paint();                                                  
				mPaintPlayProgressed.setColor(0xFF1DB0DC); //color blue                                     
				mPaintPlayProgressed.setAntiAlias(true);	

				//selected area color
				mPaintSelected = new Paint();         
				mPaintSelected.setColor(0x331DB0DC);
				mPaintSelected.setAntiAlias(true);	

				//not selected color
				mPaintNotSelected = new Paint();         
				mPaintNotSelected.setColor(0xFF494949);     
				mPaintNotSelected.setAntiAlias(true);	

				//the character color is white
				mPaintText = new Paint();

				mPaintText.setColor(0xFFFFFFFF);
				mPaintText.setTextSize(getPxFromDip(17));
				mPaintText.setAntiAlias(true);
				mPaintText.setTypeface(TypeFace);


				//the character color is gray
				mPaintTextBlue = new Paint();
				mPaintTextBlue.setColor(0xFFABABAB);
				mPaintTextBlue.setTextSize(getPxFromDip(20));
				mPaintTextBlue.setAntiAlias(true);
				mPaintTextBlue.setTypeface(TypeFace);


				//the character color is blue
				mPaintTextRed = new Paint();
				mPaintTextRed.setColor(0xFF1DB0DC);
				mPaintTextRed.setTextSize(getPxFromDip(20));
				mPaintTextRed.setAntiAlias(true);
				mPaintTextRed.setTypeface(TypeFace);


				mRectangleSelected = new Rect();
				mRectangleNotSelected1 = new Rect();
				mRectangleNotSelected2 = new Rect();
				mRectanglePlayBar = new Rect();  //PlayPosition bar rectangle.
				mRectanglePlayProgressed = new Rect(); //the progress bar which has been played rectangle

				mRectangleLeftPointBar = new RectF(); //start/end position bar
				mRectangleRightPointBar = new RectF(); //start/end position bar

				mSeperatorBar = new RectF(); //separator bar
				mRectangleBackground = new Rect();

				if (!mSetByValue) cleanCurrentPlayPosition();
			}

			//High Light Progress Layout
			int start = mInsideRectMargin;
			int end = mInsideRectMargin + (int)mSliderWidth; 
			int maxValue = (int) getMaxValue();
			// refactoring - ratio is one second for processing bar's SIZE ( not time unit ).
			double ratio = mSliderWidth / maxValue;
			oneSecLength = (int) Math.ceil(1000 * ratio);

			int indicatorWidth = mIndicator[0].getBitmap().getWidth();
			// Handle positions implied by the stored values. A mismatch with a handle's actual X
			// means a touch moved it, so the value is recomputed from pixels.
			int tempLeftHandler_X = (int) (start + (getStartValue() * ratio) - indicatorWidth);
			int tempRightHandler_X = (int) (start + (getEndValue() * ratio));

			// One-shot: values from setValues() place the handles once, and later draws go back to
			// deriving values from handle positions.
			if (mSetByValue) { // values were set through setValues()
				mIndicator[0].setX(tempLeftHandler_X);
				mIndicator[1].setX(tempRightHandler_X);
				mSetByValue = false;
			}else {
				int tmp_start_x = mIndicator[0].getX() + indicatorWidth;
				int tmp_end_x = mIndicator[1].getX();

				//refactoring - check if TouchMode is not touch moving position but changing selected bar
				//TouchStartPostion to change start time value
				if (tempLeftHandler_X != mIndicator[0].getX()) {
					// The start rounds down and the end rounds up, so pixel rounding widens the
					// range. Example: 100 px / 0.1104 = 905.8, giving 905 ms.
					mTmpStartTimeValue = (int) Math.floor((tmp_start_x - start)/ratio);
					// refactoring - correct minimum one second
					if (1000 > mTmpEndTimeValue - mTmpStartTimeValue && mTmpStartTimeValue > 1) {
						log("onDraw : mTmpStartTimeValue =" + mTmpStartTimeValue);
						mTmpStartTimeValue --;
					}

					setStartValue(mTmpStartTimeValue);
					// Only a touch move sets mValueChanged, so setValues() never notifies the
					// listener.
					if (mValueChanged) {
						mValueChanged = false;
						indicatorValuesChanged(true, false, getStartValue(), getEndValue());
					}
					// refactoring - if not Playing, correct correct currentPosition
					if (!mIsPlay) mPlayPosition = getStartValue();
				} 

				//TouchPostion to change end time value
				if (tempRightHandler_X != mIndicator[1].getX()) {
					// Rounded up, the mirror of the floor used for the start.
					mTmpEndTimeValue = (int) Math.ceil((tmp_end_x - start)/ratio);
					// refactoring - correct minimum one second
					if (1000 > mTmpEndTimeValue - mTmpStartTimeValue) {
						log("onDraw : mTmpEndTimeValue =" + mTmpEndTimeValue);
						mTmpEndTimeValue ++;
					}
					setEndValue(mTmpEndTimeValue);
					if (mValueChanged) {
						mValueChanged = false;
						indicatorValuesChanged(false, true, getStartValue(), getEndValue());
					}
				} 
			}

			//draw Progress Layout
			mStartX = mIndicator[0].getX()+ mIndicator[0].getBitmap().getWidth();
			mEndX = mIndicator[1].getX();
			mStartY = (int) (0.2857143f * mSliderHeight);
			mEndY = (int) (0.42857143f * mSliderHeight);

			//High Light Progress Layout.Indicator는 Circle 인바, 이것들의 사이에 해당 Layout이 그려지도록 설정
			mRectangleSelected.set(mStartX, mStartY, mEndX, mEndY); //Draw selected Progress Layout
			//refactoring - mInsideRectMargin is display Margin.
			mStartX = mInsideRectMargin;
			mEndX = mIndicator[0].getX()+ mIndicator[0].getBitmap().getWidth();
			mRectangleNotSelected1.set(mStartX, mStartY, mEndX, mEndY);  
			mStartX = mIndicator[1].getX();
			mEndX = end;
			mRectangleNotSelected2.set(mStartX, mStartY, mEndX ,mEndY);

			//draw Progress Layout of Played progressing
			mStartX = mIndicator[0].getX() + mIndicator[0].getBitmap().getWidth();
			// Width is (play position - start) * ratio, measured from the left handle's inner
			// edge.
			mEndX = mIndicator[0].getX() + mIndicator[0].getBitmap().getWidth()+ (int)((mPlayPosition - mTmpStartTimeValue) * ratio);
			mRectanglePlayProgressed.set( mStartX, mStartY, mEndX, mEndY);

			//background area
			mStartX = mOutsideRectMargin;
			mEndX = (int) mScreenWidth - mOutsideRectMargin;
			mStartY = (int) (0.21428572f * mSliderHeight);
			mEndY = (int) (0.5f * mSliderHeight);
			mRectangleBackground.set(mStartX, mStartY, mEndX, mEndY);//광원이 떨어지는 Layout,

			//playBar.
			// refactoring playbar position is mIndicator[0].getX + ratio(sliderwidth/maxvalue)*(playposition(replayer current position)-startvalue)
			mStartX = mIndicator[0].getX() + mIndicator[0].getBitmap().getWidth() + (int)((mPlayPosition - mTmpStartTimeValue) * ratio);
			// The play bar is a 1 dp line at the play position.
			mEndX = mIndicator[0].getX() + mIndicator[0].getBitmap().getWidth()+ (int)((mPlayPosition - mTmpStartTimeValue) * ratio) + getPxFromDip(1);

			mStartY = (int) (0.21428572f * mSliderHeight);
			mEndY = (int) (0.5f * mSliderHeight);
			mRectanglePlayBar.set(mStartX, mStartY, mEndX, mEndY);

			// 1 dp marker lines on each handle's inner edge.
			mStartX = mIndicator[0].getX() + mIndicator[0].getBitmap().getWidth() - getPxFromDip(1);
			mEndX = mIndicator[0].getX() + mIndicator[0].getBitmap().getWidth();
			mStartY = (int) (0.2857143f * mSliderHeight);
			mEndY = (int) (0.5f * mSliderHeight);
			mRectangleLeftPointBar.set(mStartX, mStartY, mEndX, mEndY);

			mStartX = mIndicator[1].getX();
			mEndX = mIndicator[1].getX() + getPxFromDip(1);
			mRectangleRightPointBar.set(mStartX, mStartY, mEndX, mEndY);

			//draw all display
			setDrawBitmap(canvas, mRectangleBackground, R.drawable.voicerec_progressbar_bg_01, mPaintBackground);
			setDrawBitmap(canvas, mRectangleNotSelected1, R.drawable.voicerec_progressbar_bg_04, mPaintNotSelected);
			setDrawBitmap(canvas, mRectangleNotSelected2, R.drawable.voicerec_progressbar_bg_04, mPaintNotSelected);

			setDrawBitmap(canvas, mRectangleSelected, R.drawable.voicerec_progressbar_bg_02, null);
			canvas.drawBitmap(mIndicator[0].getBitmap(), mIndicator[0].getX(), mIndicator[0].getY(), null); //Draw the left Circle
			canvas.drawBitmap(mIndicator[1].getBitmap(), mIndicator[1].getX(), mIndicator[1].getY(), null); //Draw the right circle
			canvas.drawRect(mRectangleLeftPointBar, mPaintPointBar); 
			canvas.drawRect(mRectangleRightPointBar, mPaintPointBar); 

			//Draw HH:MM:SS~~~
			mPaintText.setTextAlign(Paint.Align.LEFT);
			// The +33 is raw pixels and is not scaled by density, unlike the 22 dp beside it.
			canvas.drawText(VRUtil.durationToString(mTmpStartTimeValue),  start, (int) (0.21428572f * mSliderHeight) - getPxFromDip(22) + 33 , mPaintText); //the left area character
			//refactoring - change text start_reference point to display edge ->change to display edge
			mPaintText.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(VRUtil.durationToString(mTmpEndTimeValue),  end, (int) (0.21428572f * mSliderHeight) - getPxFromDip(22) + 33 , mPaintText); //the right area character

			// cut start, cut end time indicator 
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//set y position of rect
				int y_pos_eb = (int) (0.89285713f * mSliderHeight);  //bottom of separator and text baseline
				int x_pos_sb = (int) mScreenWidth / 2;
				int x_pos_eb = x_pos_sb + 1;

				mSeperatorBar.set(x_pos_sb, y_pos_eb - getPxFromDip(20) + 10, x_pos_eb, y_pos_eb); //separator bar
				canvas.drawRect(mSeperatorBar, mPaintSeperatorBar); //draw separator bar between the two time texts

				//set property of element of character
				mPaintTextRed.setTextAlign(Paint.Align.RIGHT);
				// Sizes are set in both branches because the portrait branch changes them to 18/33
				// dp on these shared paints.
				mPaintTextRed.setTextSize(getPxFromDip(20));

				//Display the current play time
				String tmpStr = (String) getResources().getText(R.string.current_point) + "  ";
				tmpStr += VRUtil.durationToString((int) mPlayPosition);
				canvas.drawText(tmpStr,   x_pos_sb - getPxFromDip(16) , y_pos_eb, mPaintTextRed);

				//settting character
				mPaintTextBlue.setTextAlign(Paint.Align.LEFT);
				mPaintTextBlue.setTextSize(getPxFromDip(20));

				//Display cutted time
				tmpStr = (String) getResources().getText(R.string.edited_time) + "  ";
				tmpStr += VRUtil.durationToString( mTmpEndTimeValue - mTmpStartTimeValue );
				canvas.drawText(tmpStr,  x_pos_sb + getPxFromDip(16) , y_pos_eb, mPaintTextBlue) ;
			} else {
				int x_pos_sb = (int) mScreenWidth / 2;
				int y_pos_ts = (int) (0.8f * mSliderHeight); //Display starting position of title
				int y_pos_cd = (int) (0.9785714f * mSliderHeight); //Displaying time (cutting time)
				int y_pos_eb = y_pos_ts - getPxFromDip(18) + 10; //starting position of time row 
				int x_pos_eb = x_pos_sb + 1;

				mSeperatorBar.set(x_pos_sb, y_pos_eb, x_pos_eb, y_pos_cd);  // time setting bar
				canvas.drawRect(mSeperatorBar, mPaintSeperatorBar); //drawing rect(mSeperatorRect)

				// Center of the left half, inside the outer margin. Example: width 720, margin 44
				// gives 44 + (360 - 44) / 2 = 202; the right half's center is 360 + 158 = 518.
				x_pos_sb = mOutsideRectMargin + (int) ((mScreenWidth/2f) - mOutsideRectMargin)/2; //title displaying position
				//settting character
				mPaintTextRed.setTextAlign(Paint.Align.CENTER);
				mPaintTextRed.setTextSize(getPxFromDip(18));
				canvas.drawText((String) getResources().getText(R.string.current_point),  x_pos_sb , y_pos_ts, mPaintTextRed);
				mPaintTextRed.setTextSize(getPxFromDip(33));
				canvas.drawText(VRUtil.durationToString((int) mPlayPosition),  x_pos_sb , y_pos_cd, mPaintTextRed);

				x_pos_sb = (int) mScreenWidth/2 + (int) ((mScreenWidth/2f) - mOutsideRectMargin)/2; //title displaying position
				//settting character
				mPaintTextBlue.setTextAlign(Paint.Align.CENTER);
				mPaintTextBlue.setTextSize(getPxFromDip(18));
				canvas.drawText((String) getResources().getText(R.string.edited_time),  x_pos_sb , y_pos_ts, mPaintTextBlue);
				mPaintTextBlue.setTextSize(getPxFromDip(33));
				canvas.drawText(VRUtil.durationToString(mTmpEndTimeValue - mTmpStartTimeValue),  x_pos_sb , y_pos_cd, mPaintTextBlue) ;

			}

			//display playing progress bar(out of gray background)
			if (mIsPlay) {
				setDrawBitmap(canvas, mRectanglePlayProgressed, R.drawable.voicerec_progressbar_bg_03, null);
				canvas.drawRect(mRectanglePlayBar, mPaintPlayBar); //display line above the gray progress bar
			}
		}

	/**
	 * Used for touch input
	 *
	 * @param event
	 *            The motion event
	 * @return Whether event was handled or not
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles exist only after the first draw. Returning false on ACTION_DOWN means the rest
		// of that gesture is not delivered here.
		if (!mInitialisedSlider) {
			return false;
		}

		//in onTouchEvent method, if we return true, this method will always be called.
		int action = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		//state touch 
		switch (action & MotionEvent.ACTION_MASK) 
		{
			//touched (picked the indicator)
			case MotionEvent.ACTION_DOWN:
				// Picks the nearer handle whose center lies within 1.5 times its bitmap height of
				// the touch. On a tie the right handle wins.
				mIndicatorID = 0;
				double firstDistance = 0.0d;
				for (EditComponentIndicator indicator : mIndicator) 
				{
					//middle point of the indicator
					int centerX = (indicator.getX() + indicator.getBitmap().getWidth() + indicator.getX()) / 2;
					int diffX = centerX - X;   //refactoring

					int centerY = (indicator.getY() + indicator.getBitmap().getHeight() + indicator.getY()) / 2;
					int diffY = centerY - Y;  //refactoring

					//Find the nearest one indicator.
					double distance = Math.sqrt(diffX * diffX + diffY * diffY);
					// Recorded before the radius test so the second handle can be compared against
					// the first.
					if (indicator.equals(mIndicator[0])) firstDistance = distance;
					if (distance < (indicator.getBitmap().getHeight() * 3) / 2.0) 
					{
						if (mIndicatorID == mIndicator[0].getID())
						{
							if (firstDistance < distance) 
							{
								mIndicatorID = mIndicator[0].getID();
							}
							else 
							{
								mIndicatorID = indicator.getID();
							}
						}
						else 
						{
							mIndicatorID = indicator.getID();
						}
					}
				}


				break;
				//released
			case MotionEvent.ACTION_UP:
				mIndicatorID = 0;		 
				break;
				// moving indicator
			case MotionEvent.ACTION_MOVE:	
				// Moves count only in a band from 2/3 of the handle top down to 1.5 times its
				// bottom. Example: top 60 and height 40 give 40..150 (integer math).
				if ((mIndicator[0].getY() * 2) / 3 <= Y && (mIndicator[0].getY() + mIndicator[0].getBitmap().getHeight()) * 3 / 2 >= Y) {
					//refacoring - fix touch point error
					int start = mInsideRectMargin;
					int end = mInsideRectMargin + (int)mSliderWidth; 
					int indicatorWidth = mIndicator[0].getBitmap().getWidth();
					if (mIndicatorID == 1) { // start indicator
						log("onTouchEvent : X =" + X);
						// X is the left handle's right edge. It is clamped between the bar start
						// and one second's width before the right handle.
						X = (X > start) ? X : start; // when X < start position, pin X location to start
						X = (X < mIndicator[1].getX()- oneSecLength) ? X : mIndicator[1].getX()- oneSecLength; // when position X is greater than end position pin to size 1second
						mIndicator[0].setX(X - indicatorWidth); 
						// refactoring - when moved setStartvalue is changed 
						mValueChanged = true; //값 변경을 붙잡아두기 위함.
						log("onTouchEvent : mIndicator[0].getX =" + mIndicator[0].getX()); 
					}

					if (mIndicatorID == 2) { // end indicator
						// Clamped between one second's width after the left handle's inner edge
						// and the bar end.
						X = (X < end) ? X : end;
						X =  (X > mIndicator[0].getX()+indicatorWidth + oneSecLength)? X : mIndicator[0].getX()+indicatorWidth + oneSecLength;
						mIndicator[1].setX(X);
						mValueChanged = true;
					}
				}

				break;
		}
		// Redraws on every event, even ignored ones. The values are recomputed from handle
		// positions during that draw.
		invalidate();
		return true;
	}

	/**
	 * Get function for the property mStartValue.
	 *
	 * @return The value of the property mStartValue
	 * @see #setStartValue
	 */
	public int getStartValue() {
		return mStartValue;
	}

	/**
	 * Set function for the property mStartValue.
	 *
	 * @param startValue The new value for the property mStartValue
	 * @see #getStartValue
	 */
	public void setStartValue(int startValue) {
		mStartValue = startValue;

	}

	/**
	 * Get function for the property mEndValue.
	 *
	 * @return The value of the property mEndValue.
	 * @see #setEndValue
	 */
	public int getEndValue() {
		return mEndValue;
	}

	/**
	 * Set function for the property mEndValue.
	 *
	 * @param endValue
	 *            The new value for the property mEndValue
	 * @see #getEndValue
	 */
	public void setEndValue(int endValue) {
		mEndValue = endValue;
	}

	public void setMaxValue(long maxValue) {
		mMaxValue = maxValue;
	}

	public void setCurrentPlayPosition(int position) {
		// Unlike movePlayProgress(), this does not request a redraw.
		mPlayPosition = position;
	}

	public int getIndicatorLeftX() {
		return mIndicator[0].getX();
	}

	public int getIndicatorRightX() {
		return mIndicator[1].getX();
	}

	/**
	 * Triggers a redraw of the view.
	 */
	public void show() {
		invalidate();
	}

	/**
	 * Get function for the property mMaxValue
	 *
	 * @return The value of the property mMaxValue
	 * @see #setMaxValue
	 */
	public long getMaxValue() {
		// The 5000 fallback keeps ratio finite when no max was set.
		if (mMaxValue == 0) return 5000;
		else return mMaxValue;
	}

	/**
	 * Sets the two values of the information to be handled by the slider
	 * view.
	 *
	 * @param startValue
	 *            The new start value.
	 * @param endValue
	 *            The new end value.
	 */
	public void setValues(int startValue, int endValue) {
		// Takes effect on the next draw; this method does not invalidate the view.
		mSetByValue = true;
		setStartValue(startValue); //cut start time
		setEndValue(endValue); //cut end time
		mTmpStartTimeValue = getStartValue();
		mTmpEndTimeValue = getEndValue();
		log("setValues : mTmpStartTimeValue =" + mTmpStartTimeValue );
	}

	/**
	 * Sets the indicator values changed listener
	 *
	 * @param l
	 *            The listener
	 */
	public void setOnIndicatorValuesChangedListener(IndicatorValuesChangedListener l) {
		indicatorValuesChangedListener = l;
	}

	/**
	 * Notifies the listener that the indicator values have changed.
	 */
	private void indicatorValuesChanged(boolean indicatorStartChanged,
			boolean indicatorEndChanged,
			int indicatorStart,
			int indicatorEnd)
	{
		if (indicatorValuesChangedListener != null) {
			indicatorValuesChangedListener.onValuesChanged(indicatorStartChanged,
					indicatorEndChanged,
					indicatorStart,
					indicatorEnd
					);
		}
	}

	/**
	 * Listener interface for indicator events.
	 *
	 */
	public interface IndicatorValuesChangedListener {
		/**
		 * Called when the indicator values have changed.
		 */
		void onValuesChanged(boolean indicatorStartChanged,
				boolean indicatorEndChanged,
				int indicatorStart,
				int indicatorEnd
				);
	}

	/**
	 * The listener for indicator events.
	 */
	protected IndicatorValuesChangedListener indicatorValuesChangedListener;

	// Draws the nine-patch drawable into the given bounds
	private void setDrawBitmap(Canvas canvas, Rect rectBound, int resId, Paint paint) 
	{
		// Decodes the resource on every call, so on every draw. If decoding returns null, nothing
		// is drawn.
		NinePatch ninePatch = null;
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resId);
		if (mBitmap != null) 
		{
			ninePatch= new NinePatch(mBitmap, mBitmap.getNinePatchChunk(), ""); 
		}
		if (ninePatch != null)
		{
			ninePatch.draw(canvas, rectBound, paint);
		}
	}
	
	private void log(String s)
	{
		Log.i(TAG, s);
	}

}
