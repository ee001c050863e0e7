/*
 * Wraps one MediaPlayer to load a voice file from a path, prepare it synchronously, and play,
 * pause, stop or seek it, while tracking loading and completion flags. Failures in loading or
 * preparing release the player and null it, and play or setStartTime then rebuild it through reset
 * and reload from the last path. Start, pause and stop write status values to a system property.
 */
package com.almero.app.voicerecorder.coreunits;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemProperties;
import android.util.Log;

import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayerUnit {

	private File mSampleFile;
	private MediaPlayer mPlayer;
	private int duration = 0;
	private String mVoicePath;
	private Context mContext;
	
	/**
	 * Set true only after loadMedia prepares successfully; mPlayComplete is set by the completion
	 * listener and cleared by load, reset, play and stop.
	 */
	boolean mLoadingComplete = false;
	boolean mPlayComplete = false;

	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			log("OnCompletionListener : onCompletion");
			mPlayComplete = true;
		}
	};

	public PlayerUnit(Context context) {
		mContext = context;
		log("PlayerUnit");
		if (mPlayer != null)
		{
			if (isPlaying())
				stop();
			
			release();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(mOnComplete);
		mPlayComplete = false;
		mLoadingComplete = false;
	}
	
	/**
	 * Either path leaves a player with no data source, so loadMedia must run before playback.
	 */
	public void reset()
	{
		log("reset");
		if(mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(mOnComplete);
		}
		else
			mPlayer.reset();
		
		mPlayComplete = false;
	}
	
	/**
	 * A failure releases the player, so mPlayer is null afterwards and callers must check the
	 * result.
	 */
	public boolean prepare()
	{
		log("prepare");
		boolean ret = true;
		try {
			mPlayer.prepare();
		}catch (Exception exception){
			log("prepare : Exception");
			exception.printStackTrace();
			ret = false;
			release();
		}
		return ret;
	}
	
	public boolean prepareAsync()
	{
		log("prepareAsync_mLoadingComplete = " + mLoadingComplete);
		log("prepareAsync_mPlayComplete = " + mPlayComplete);
		
		boolean ret = true;
		try {
			mPlayer.prepareAsync();
		}catch (Exception exception){
			log("prepareAsync : Exception");
			exception.printStackTrace();
			ret = false;
			release();
		}
		return ret;
	}

	/**
	 * A null path returns false without touching any state. The stream's descriptor is handed to
	 * the player and prepared before the finally block closes the stream.
	 */
	public boolean loadMedia(String newVoicePath){
		boolean ret = false;
		log("loadMedia : voicePath = " + newVoicePath);
		if(newVoicePath != null) {
			mVoicePath = newVoicePath;
			mSampleFile = new File(mVoicePath );
			mLoadingComplete = false;
			mPlayComplete = false;
			
			FileInputStream fis;
			try {
				fis = new FileInputStream(mSampleFile);
			}catch (Exception e){
				e.printStackTrace();
				release();
				return ret;
			}

			try {
				mPlayer.setDataSource(fis.getFD());

				// Duration is cached only on success, so a failed load keeps the previous value.
				if (prepare())
				{
					duration = mPlayer.getDuration();
					mLoadingComplete = true;
					mPlayComplete = false;
					
					ret = true;
				}
			} 
			catch (Exception exception){
				exception.printStackTrace();
				release();
				ret = false;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}					
		}
		return ret;
	}

	/**
	 * Returns false for a released player; an IllegalStateException also releases it.
	 */
	public  boolean isPlaying() {
		boolean ret = false;
		log("isPlaying : mPlayer = " + mPlayer);

		if (mPlayer != null)
		{
			try{
				ret = mPlayer.isPlaying();
			} catch (IllegalStateException ibe){
				log("isPlaying : IllegalStateException");
				release();
			}
		}
		
		return ret;
	}


	public int getDuration()
	{
		return duration;
	}


	public boolean isPlayComplete()
	{
		return mPlayComplete;
	}
	
	public boolean isLoadingComplete()
	{
		return mLoadingComplete;
	}

	public int getIndexOfDataCollector(Context newcontext)
	{
		return VRUtil.getFileIndexByPath(newcontext, mVoicePath);
	}

	/**
	 * Only starts when not already playing; a released player is rebuilt from mVoicePath, and a
	 * failed reload returns without starting.
	 */
	public void play()
	{
		log("play");
		if (!isPlaying())
		{
			log("play :  mPlayer = " + mPlayer);
			if(mPlayer == null) 
			{
				reset();
				if (!loadMedia(mVoicePath))
				{
					log("play : this.mVoicePath = " + mVoicePath);
					return;
				}
			}

			// A replay after completion is a new playback, not a completed one.
			mPlayComplete = false;
			mPlayer.start();
			SystemProperties.set("com.almero.ui.voicememostat", "0x0040");

		}
	}

	public void pause() 
	{
		if (isPlaying())
		{
			mPlayer.pause();
			SystemProperties.set("com.almero.ui.voicememostat", "0x0020");
		}
	}

	/**
	 * -1 means there is no player to query.
	 */
	public int getCurrentPosition() {
		
		int time = -1;
		if (mPlayer != null)
			time = mPlayer.getCurrentPosition();
		
		return time;
	}

	/**
	 * MediaPlayer cannot restart from the stopped state, so it is prepared again and rewound to 0;
	 * if that prepare fails, the player is released and the property is not written.
	 */
	public void stop() {
		log("stop");
		mPlayComplete = false;
		if (mPlayer != null) 
		{
			mPlayer.stop();
			if (prepare()) 
			{
				mPlayer.seekTo(0);
				SystemProperties.set("com.almero.ui.voicememostat", "0x0020");
			}
		}
	}

	/**
	 * length is the seek position in milliseconds, as MediaPlayer.seekTo expects; a released
	 * player is rebuilt as in play.
	 */
	public void setStartTime(int length) 
	{
		log("setStartTime");
		if(mPlayer == null)
		{
			reset();
			if (!loadMedia(mVoicePath))
			{
				log("setStartTime : this.mVoicePath = " + mVoicePath);
				return;
			}
		}
		mPlayer.seekTo(length);
	}
	
	/**
	 * Nulling the field makes repeated calls harmless and lets other methods detect the released
	 * state.
	 */
	public void release() 
	{
		log("playerRelease");
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	private void log(String msg) {

		final String TAG = "VoiceRecorder : PlayerUnit";

		Log.i(TAG, msg);
	}

}
