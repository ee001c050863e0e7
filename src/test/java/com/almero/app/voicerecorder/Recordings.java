/*
 * Test data on top of the fake device. add writes an audio file of the asked length through
 * AudioCodec and inserts its MediaStore row, with the duration and size read back from the written
 * file. rows reads all audio rows in insertion order, addShareTarget makes share intents resolve
 * to one outside activity, and idle advances the main looper so that posted work runs. Tests add
 * rows before building an activity, so its list loads them.
 */
package com.almero.app.voicerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import device.AudioCodec;

/** Test data: recordings on the device's storage with their MediaStore rows, as the app saves them. */
public final class Recordings {

    private Recordings() {
    }

    /** Writes name (with its extension) of ms in the app's data folder and adds its row. */
    public static Uri add(String name, int ms) throws IOException {
        File dir = new File(VRUtil.mDataPath);
        dir.mkdirs();
        File file = new File(dir, name);
        // The name must contain a dot: without one, ext is the whole name and the title substring
        // below throws. amr and qcp pick their own formats; any other extension, such as m4a, is
        // written as MPEG-4.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        AudioCodec.write(file, ext.equals("amr") ? AudioCodec.FORMAT_AMR_NB : ext.equals("qcp") ? 9 : AudioCodec.FORMAT_MPEG_4, ms);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // Duration comes from decoding the file, not from ms, so the row agrees with what the
        // tests later decode.
        values.put(MediaStore.Audio.Media.DURATION, AudioCodec.durationMs(file));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, ext.equals("amr") ? "audio/amr" : ext.equals("qcp") ? "audio/qcp" : "audio/mp4");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** One app (another program) that takes the intents shared with it. */
    public static void addShareTarget(Intent... intents) {
        // One ResolveInfo serves every intent given, so all of them resolve to the same single
        // target.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.share";
        target.activityInfo.name = "org.example.share.Send";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "org.example.share";
        for (Intent intent : intents) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, target);
        }
    }

    public static Cursor rows() {
        // Sorted by _id, so rows come back in the order add inserted them.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id");
    }

    public static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
