/*
 * Edits AMR recordings as raw bytes, using the header from getHeader and bodies from getBody.
 * mergeVoiceFile overwrites the first file with one header followed by the first and second
 * bodies, so setSecondFile must be called before it. mergeVoiceFileForPause instead builds up the
 * result in memory in tempSavedData. editVoiceFile first reads the byte just past the 6-byte
 * header as a frame type to set mFrameSize. It then trims the body between two points and returns
 * header plus trimmed body without writing to disk.
 */
package com.almero.app.voicerecorder.editUnits;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class EditAMRUnit extends EditUnit {
    
    public static final int AMR_HEXSTARTCODE_SIZE = 6;
    
    /**
     * mFrameSize stays 0 until getFrameSize reads it from the file.
     */
    public EditAMRUnit(File file, long duration) {
        mVoiceFile = file;  
        mDuration = duration;
        mFrameSize = 0;
        mHeaderLength = AMR_HEXSTARTCODE_SIZE;
        
    }
    
    // constants from AMR-NB File Format
    
    // AMR-NB Frame Header Code
    public static final int FRAME_TYPE0 = 4;
    /**
     * getAMRFrameSize maps each type code to the size at the same position in the list of sizes
     * below.
     */
    public static final int FRAME_TYPE1 = 12;
    public static final int FRAME_TYPE2 = 20;
    public static final int FRAME_TYPE3 = 28;
    public static final int FRAME_TYPE4 = 36;
    public static final int FRAME_TYPE5 = 44;
    public static final int FRAME_TYPE6 = 52;
    public static final int FRAME_TYPE7 = 60;
    
    // AMR-NB Frame Length (MIME Storage Format)
    public static final int FRAME_SIZE13 = 13;
    public static final int FRAME_SIZE14 = 14;
    public static final int FRAME_SIZE16 = 16;
    public static final int FRAME_SIZE18 = 18;
    public static final int FRAME_SIZE20 = 20;
    public static final int FRAME_SIZE21 = 21;
    public static final int FRAME_SIZE27 = 27;
    public static final int FRAME_SIZE32 = 32;
        
    /**
     * Returns the byte length for a frame type code, or 0 for any code not listed. For example,
     * type 20 gives 16 and type 60 gives 32.
     */
    public int getAMRFrameSize(int frameType) {
        int frameSize = 0;
        
        switch(frameType) {
            case FRAME_TYPE0 : 
                frameSize = FRAME_SIZE13;
                break;            
            case FRAME_TYPE1 : 
                frameSize = FRAME_SIZE14;
                break;            
            case FRAME_TYPE2 : 
                frameSize = FRAME_SIZE16;
                break;            
            case FRAME_TYPE3 : 
                frameSize = FRAME_SIZE18;
                break;            
            case FRAME_TYPE4 : 
                frameSize = FRAME_SIZE20;
                break;
            case FRAME_TYPE5 : 
                frameSize = FRAME_SIZE21;
                break;            
            case FRAME_TYPE6 : 
                frameSize = FRAME_SIZE27;
                break;            
            case FRAME_TYPE7 : 
                frameSize = FRAME_SIZE32;
                break;            
            default : 
                break;            
        }
        
        log("getFrameSize : frameType = "+frameType +",  frameSize = "+frameSize);
        return frameSize;
    }
    
    /**
     * Reads mHeaderLength + 1 = 7 bytes, so the last one (index 6) is the first byte after the
     * header. It gets that byte by printing the array with Arrays.toString, stripping the
     * brackets, splitting on commas and parsing the last entry. For example, "[..., 60]" gives
     * "60", which maps to 32. If the read fails, the array stays all zero, which parses as type 0
     * and gives size 0. A byte above 127 prints as negative and also gives size 0.
     */
    public void getFrameSize(File currentFile) {
        byte [] currentFileHeaderData = new byte[mHeaderLength +1];
        
        BufferedInputStream fis = null;
        try{
            fis = new BufferedInputStream(new FileInputStream(currentFile));
            fis.read(currentFileHeaderData);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(fis!=null) {
                try{
                    fis.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }  

        log("getFrameSize : headerInfo = "+ Arrays.toString(currentFileHeaderData));
        String headerInfo = Arrays.toString(currentFileHeaderData);
        String [] headerInfoValue = (headerInfo.substring(1, headerInfo.length()-1)).split(",");
        String frameTypeInfo = headerInfoValue[headerInfoValue.length-1].trim();
        int frameType = Integer.parseInt(frameTypeInfo);
        mFrameSize = getAMRFrameSize(frameType);        
    }
    
    public void setSecondFile(File file) {
        mVoiceFileSecond = file;
    }
    
    @Override
    public void mergeVoiceFile() {
        byte header[] = getHeader();
        byte body1[] = getBody(mVoiceFile);
        byte body2[] = getBody(mVoiceFileSecond);
        
        // The first file's body comes before the second's, under a single header.
        byte bodyMerge[] = byteMerger(body1, body2);
        byte newFile[] = byteMerger(header, bodyMerge); 
                
        BufferedOutputStream out = null;
        try {
            // The merged bytes replace the first file in place; write errors are printed and not
            // rethrown.
            out = new BufferedOutputStream(new FileOutputStream(mVoiceFile.getAbsolutePath()));
            out.write(newFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void mergeVoiceFileForPause() {
        byte header[] = getHeader();
        // The body of the data already collected goes first, so each new take is appended after
        // earlier ones.
        byte body1[] = getBody(tempSavedData);
        byte body2[] = getBody(mVoiceFile);
        
        byte bodyMerge[] = byteMerger(body1, body2);
        byte newFile[] = byteMerger(header, bodyMerge); 
                
        tempSavedData = new byte [newFile.length];
        tempSavedData = newFile;
    }
    
    public byte [] editVoiceFile(int startPoint, int endPoint) {
        // This runs before getModifiedBody, so mFrameSize matches this file's first frame and not
        // a stale or zero value.
        getFrameSize(mVoiceFile);
        byte header[] = getHeader();
        byte body[] = getBody (mVoiceFile);
        byte nbody[] = getModifiedBody(body, startPoint, endPoint);
        byte newFile[] = byteMerger(header, nbody);
        return newFile;
    }

    /**
     * Every message from this class is logged at info level under one fixed tag.
     */
    private void log(String msg) {
        String LOG_TAG = "VoiceRecorder : EditAMRUnit";
        Log.i(LOG_TAG, msg);
    }   
}
