package com.almero.app.voicerecorder.editUnits;

import android.util.Log;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.util.List;

/**
 * Edits MPEG-4/AAC recordings (.m4a, and .aac for 444). They are MP4 files, so segments are joined
 * and ranges cut by demuxing and remuxing the tracks, never by copying bytes. mHeaderLength stays
 * 0, so getBody returns a whole file.
 */
public class EditAACUnit extends EditUnit {

	private byte[] mEditedData;

	public EditAACUnit(File file, long duration) {
		mVoiceFile = file;
		mDuration = duration;
		mHeaderLength = 0;
	}

	public EditAACUnit(File file) {
		this(file, 0);
	}

	private Movie readMovie(byte[] data) throws IOException {
		return MovieCreator.build(new MemoryDataSourceImpl(data));
	}

	private byte[] writeMovie(Movie movie) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
		return out.toByteArray();
	}

	/**
	 * Appends the segment just recorded (mVoiceFile) to the saved data, track by track. The result
	 * replaces tempSavedData and is not written to disk.
	 */
	public void mergeVoiceFileForPause() {
		try {
			List<Track> saved = readMovie(tempSavedData).getTracks();
			List<Track> segment = readMovie(getBody(mVoiceFile)).getTracks();
			Movie merged = new Movie();
			for (int i = 0; i < saved.size() && i < segment.size(); i++) {
				merged.addTrack(new AppendTrack(saved.get(i), segment.get(i)));
			}
			tempSavedData = writeMovie(merged);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts the file to the samples from startPoint to endPoint (ms) and keeps the result for
	 * saveEdit. Returns the new file's bytes, or null when the file can't be read.
	 */
	public byte[] editVoiceFile(int startPoint, int endPoint) {
		try {
			Movie movie = readMovie(getBody(mVoiceFile));
			Movie cut = new Movie();
			for (Track track : movie.getTracks()) {
				long timescale = track.getTrackMetaData().getTimescale();
				long[] durations = track.getSampleDurations();
				int first = durations.length;
				int last = durations.length;
				long time = 0;
				for (int i = 0; i < durations.length; i++) {
					long ms = time * 1000 / timescale;
					if (first == durations.length && ms >= startPoint) {
						first = i;
					}
					if (ms >= endPoint) {
						last = i;
						break;
					}
					time += durations[i];
				}
				cut.addTrack(new CroppedTrack(track, first, Math.max(first, last)));
			}
			mEditedData = writeMovie(cut);
		} catch (IOException e) {
			e.printStackTrace();
			mEditedData = null;
		}
		log("editVoiceFile : " + startPoint + " - " + endPoint + ", result = " + (mEditedData == null ? -1 : mEditedData.length));
		return mEditedData;
	}

	/** Writes what editVoiceFile made to file; false when there is nothing or the write fails. */
	public boolean saveEdit(File file) {
		if (mEditedData == null) {
			return false;
		}
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(mEditedData);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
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

	public void releaseEditAACUnit() {
		tempSavedData = null;
		mEditedData = null;
	}

	private void log(String msg) {
		String TAG = "VoiceRecorder : EditAACUnit";
		Log.i(TAG, msg);
	}
}
