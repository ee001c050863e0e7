/*
 * Reads, trims, splices and restores raw voice-file bytes, treating each file as a fixed-length
 * header of mHeaderLength bytes followed by a body of mFrameSize-byte frames. setChangeFile picks
 * the file and its duration, and mHeaderLength and mFrameSize must be set before any read or trim.
 * getHeader and getBody split a file or byte array at the header boundary, getModifiedBody cuts
 * whole frames by time, and byteMerger joins arrays. saveTempFile snapshots the file into
 * tempSavedData and saveOutputFileForPause writes that snapshot back, so the two are called in
 * that order.
 */
package com.almero.app.voicerecorder.editUnits;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EditUnit {
	
	protected File mVoiceFile;
	protected File mVoiceFileSecond;
	protected Activity mActivity;
	/**
	 * Same unit as the start and last arguments of getModifiedBody, which turns time into a byte
	 * offset by dividing by this value.
	 */
	protected long mDuration;
	protected int mHeaderLength;
	protected int mFrameSize;
	
	/**
	 * Holds the snapshot between saveTempFile and saveOutputFileForPause; it is null before the
	 * first snapshot and after each restore.
	 */
	protected byte[] tempSavedData;
			
	public void setChangeFile(File file, long duration) {
		mVoiceFile = file;
		mDuration = duration;
	}
	
	public byte[] getHeader() {
		byte[] header = new byte[mHeaderLength];
		BufferedInputStream bis = null;
	
		try {
			bis = new BufferedInputStream(new FileInputStream(mVoiceFile));
			// If opening or reading fails, the exception is only printed and the zero-filled array
			// is still returned.
			bis.read(header, 0, mHeaderLength);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
					}
				}
			}
		
		return header;
	}
	
	public byte[] getBody(File voiceFile) {
		
		// A ByteBuffer from allocate has a backing array exactly as long as its capacity, so
		// array() below returns only the body bytes.
		ByteBuffer buff = ByteBuffer.allocate((int) voiceFile.length() - mHeaderLength);
		byte[] stream = new byte[(int) voiceFile.length()];
		BufferedInputStream bis = null;
		
		try {
			bis = new BufferedInputStream(new FileInputStream(voiceFile));
			bis.read(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
		buff.position(0);
		buff.put(stream, mHeaderLength, (int) voiceFile.length() - mHeaderLength);
		
		return buff.array();
		
	}
	
	public byte[] getBody(byte[] stream) {
		
		ByteBuffer buff = ByteBuffer.allocate(stream.length - mHeaderLength);
		buff.position(0);
		buff.put(stream, mHeaderLength, stream.length - mHeaderLength);
		
		return buff.array();		
	}
	
	public byte[] getModifiedBody(byte[] stream, int start, int last) {
		
		// Bytes to cut from the start and the end, aligned to whole frames
		int stremovingByte = (int) ((double)(stream.length)/(double)mDuration * start);
		// Dividing and then multiplying by mFrameSize rounds down to a frame boundary; for
		// example, with 10000 bytes, mDuration 10000 and start 1000, 1000 bytes becomes 992 when
		// the frame size is 32.
		stremovingByte /= mFrameSize;
		stremovingByte *= mFrameSize;
		
		// mDuration-last is the time cut from the end, converted and rounded the same way; with
		// last 9000 the cut is also 992, leaving 10000-992-992 = 8016 bytes.
		int edremovingByte = (int) ((double)(stream.length)/(double)mDuration * (mDuration-last));
		edremovingByte /= mFrameSize;
		edremovingByte *= mFrameSize;
		
		ByteBuffer buff = ByteBuffer.allocate(stream.length - stremovingByte - edremovingByte);
		buff.position(0);
		buff.put(stream, stremovingByte, stream.length - stremovingByte - edremovingByte);
		buff.position(0);
		
		return buff.array();
	}
	
	public byte[] byteMerger(byte[] byte1, byte[] byte2) {
		log("byteMerger: byte1.length(" + byte1.length + ")+byte2.length(" + byte2.length + ") = " + (byte1.length+byte2.length));
		
		// Concatenation, so the result is byte1 followed by byte2, for example 3 + 5 = 8 bytes.
		ByteBuffer buff = ByteBuffer.allocate(byte1.length + byte2.length);
		buff.clear();
		buff.position(0);
		buff.put(byte1);
		
		buff.position(byte1.length);
		buff.put(byte2);
		
		buff.position(0);
		
		return buff.array();
	}
	
	public void saveTempFile() {
		tempSavedData = new byte[(int) mVoiceFile.length()];
		BufferedInputStream bis = null;
		
		try {
			bis = new BufferedInputStream(new FileInputStream(mVoiceFile));
			bis.read(tempSavedData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean saveOutputFileForPause() {
		boolean mRet = true;
		BufferedOutputStream bos = null;
		
		try {
			// Opening the stream replaces the file's current contents with the snapshot.
			bos = new BufferedOutputStream(new FileOutputStream(mVoiceFile.getAbsolutePath()));
			bos.write(tempSavedData);
		} catch (Exception e) {
			e.printStackTrace();
			mRet = false;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					mRet = false;
				}
			}
		}
		// Dropping the snapshot means each restore needs its own saveTempFile.
		tempSavedData = null;
		return mRet;
	}
	
	public void mergeVoiceFile() {
	}
	
	private void log(String msg) {
		String TAG = "VoiceRecorder : EditUnit";
		Log.i(TAG, msg);
	}

}
