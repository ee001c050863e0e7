/*
 * Edits QCP recordings as a fixed 194-byte header followed by 35-byte frames. Each output path
 * builds a new body first: merging two files, collecting paused takes in tempSavedData, or
 * trimming between two points. It then rewrites three little-endian 32-bit size fields in the
 * header through getModifiedHeader, so the header matches that body, and joins the two.
 * mergeVoiceFile needs setSecondFile first and overwrites the first file on disk. editVoiceFile
 * only returns the bytes.
 */
package com.almero.app.voicerecorder.editUnits;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditQCPUnit extends EditUnit {
    
    /**
     * Both sizes are fixed here, unlike the AMR unit, which reads its frame size from the file.
     */
    public EditQCPUnit(File file, long duration) {
        mVoiceFile = file;  
        mDuration = duration;
        mFrameSize = 35;
        mHeaderLength = 194;
    }       
 
    /**
     * The first three entries are the offsets of the 4-byte fields to patch. The last entry, 194,
     * bounds the header copy loop.
     */
    private final int [] mEditPoint = {   4, 182, 190, 194};
    
    public void setSecondFile(File file) {
        mVoiceFileSecond = file;
    }
    
    /**
     * Each mask keeps one byte of a value, from the lowest byte (mask 1) to the highest (mask 4).
     */
    private final long mByteMask1 = 0xFF;
    private final long mByteMask2 = (mByteMask1 << 8);
    private final long mByteMask3 = (mByteMask2 << 8);
    private final long mByteMask4 = (mByteMask3 << 8);
    
    public byte [] getModifiedHeader(byte[] header, byte[] nbody) {
        
        // RIFF chunk size: header bytes after the 8-byte RIFF chunk header plus the body
        int file_Size = nbody.length + 186;        
        int body_Size = nbody.length;        
        // Integer division drops any partial frame. For example, a 710-byte body counts as 20
        // frames, the same as a 700-byte body.
        int frameBlock = body_Size / 35;
        
        byte [] newHeader = new byte [header.length];
        
        byte file_size [] = new byte[4];
        byte frame_block [] = new byte[4];
        byte body_size [] = new byte[4];
        
        // Fields are stored lowest byte first. For example, a 700-byte body gives file_Size 886 =
        // 0x376, stored as 0x76, 0x03, 0x00, 0x00.
        file_size[0] = (byte)((file_Size & mByteMask1));
        file_size[1] = (byte)((file_Size & mByteMask2) >> 8 ); 
        file_size[2] = (byte)((file_Size & mByteMask3) >> 16 );
        file_size[3] = (byte)((file_Size & mByteMask4) >> 24 ); 
        
        frame_block[0] = (byte)((frameBlock & mByteMask1));
        frame_block[1] = (byte)((frameBlock & mByteMask2) >> 8 ); 
        frame_block[2] = (byte)((frameBlock & mByteMask3) >> 16 );
        frame_block[3] = (byte)((frameBlock & mByteMask4) >> 24 ); 
        
        body_size[0] = (byte)((body_Size & mByteMask1));
        body_size[1] = (byte)((body_Size & mByteMask2) >> 8 ); 
        body_size[2] = (byte)((body_Size & mByteMask3) >> 16 );
        body_size[3] = (byte)((body_Size & mByteMask4) >> 24 ); 
        
        // Copies header bytes 0 to 193 unchanged except at offsets 4 to 7, 182 to 185 and 190 to
        // 193, which get the file size, frame count and body size. The header must be at least 194
        // bytes long, and any bytes past 194 in the new array stay zero.
        for(int i=0; i<mEditPoint[3]; i++) {
            if(i== mEditPoint[0] || i== (mEditPoint[0]+1) || i== (mEditPoint[0]+2) || i== (mEditPoint[0]+3)) {
                if(i == mEditPoint[0]) {
                    newHeader[i] = file_size[0];
                } else if(i == (mEditPoint[0]+1)) {
                    newHeader[i] = file_size[1];
                } else if(i == (mEditPoint[0]+2)) {
                    newHeader[i] = file_size[2];
                } else {
                    newHeader[i] = file_size[3];
                }
            } else if(i== mEditPoint[1]|| i== (mEditPoint[1]+1) || i== (mEditPoint[1]+2) || i== (mEditPoint[1]+3)) {
                if(i == mEditPoint[1]) {
                    newHeader[i] = frame_block[0];
                } else if(i == (mEditPoint[1]+1)) {
                    newHeader[i] = frame_block[1];
                } else if(i == (mEditPoint[1]+2)) {
                    newHeader[i] = frame_block[2];
                } else {
                    newHeader[i] = frame_block[3];
                }
            }  else if(i== mEditPoint[2] || i== (mEditPoint[2]+1) || i== (mEditPoint[2]+2) || i== (mEditPoint[2]+3)) {
                if(i == mEditPoint[2]) {
                    newHeader[i] = body_size[0];
                } else if(i == (mEditPoint[2]+1)) {
                    newHeader[i] = body_size[1];
                } else if(i == (mEditPoint[2]+2)) {
                    newHeader[i] = body_size[2];
                } else {
                    newHeader[i] = body_size[3];
                }                          
            } else {
                newHeader[i] = header[i]; 
            }
        }
        return newHeader;
    }
    
    @Override
    public void mergeVoiceFile() {
        byte header[] = getHeader();
        byte body1[] = getBody(mVoiceFile);
        byte body2[] = getBody(mVoiceFileSecond);
        
        byte bodyMerge[] = byteMerger(body1, body2);
        // The header is rebuilt from the combined body, so its size fields cover both recordings.
        byte newHeader[] = getModifiedHeader(header, bodyMerge);
        byte newFile[] = byteMerger(newHeader, bodyMerge);        
                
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
        // The body collected so far goes first and the current file's body follows. The header's
        // sizes are then recomputed for the combined length.
        byte body1[] = getBody(tempSavedData);
        byte body2[] = getBody(mVoiceFile);
        
        byte bodyMerge[] = byteMerger(body1, body2);
        byte newHeader[] = getModifiedHeader(header, bodyMerge);
        byte newFile[] = byteMerger(newHeader, bodyMerge);        
                
        tempSavedData = new byte [newFile.length];
        tempSavedData = newFile;
    }
    
    public byte [] editVoiceFile(int startPoint, int endPoint) {
        byte body[] = getBody(mVoiceFile);
        byte header[] = getHeader();
        byte nbody[] = getModifiedBody(body, startPoint, endPoint);
        // Sizes are recomputed from the trimmed body, so the returned header matches the shorter
        // data.
        byte newHeader[] = getModifiedHeader(header, nbody);
        byte newFile[] = byteMerger(newHeader, nbody);
        return newFile;
    }
}
