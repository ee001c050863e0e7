/*
 * The device under Robolectric, as the app expects to find it (a stand-in, not a real device):
 * mounted external storage with the disk's real free space (and a second card at the folder that
 * SECONDARY_STORAGE names), the MediaStore provider, the microphone and media parser
 * (ShadowMicrophone, AudioCodec), the "led" service, VRService created and handed to the app when
 * it binds, and ActivityManager's running services and top task kept as the app reads them.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Environment;

import com.almero.app.voicerecorder.service.VRService;
import com.android.internal.pantech.led.LedManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

public final class Device {

    /** The internal storage ("/sdcard") of the device, emptied at each set-up. */
    public static final File SDCARD = new File("target/device/sdcard").getAbsoluteFile();

    private Device() {
    }

    /** Sets the device up for the app; returns the VRService the app will be bound to. */
    public static VRService setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        delete(SDCARD);
        mount(SDCARD);
        ShadowEnvironment.setStorageDirectory(SDCARD.getParentFile().toPath());
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        // The data partition (where the safebox keeps its files) has the machine disk's space.
        stats("/data", SDCARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String second = System.getenv("SECONDARY_STORAGE");
        if (second != null) {
            delete(new File(second));
            mount(new File(second));
            ShadowEnvironment.setExternalStorageState(new File(second), Environment.MEDIA_MOUNTED);
        }

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        // A player given a descriptor or a path learns the duration from the file's content.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                FileChannel channel = new FileInputStream(fd).getChannel();
                ByteBuffer data = ByteBuffer.allocate((int) (channel.size() - offset));
                channel.read(data, offset);
                return "duration:" + AudioCodec.durationMs(data.array());
            } catch (IOException e) {
                return "duration:-1";
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String key = key(source);
            int duration;
            try {
                duration = key.startsWith("duration:") ? Integer.parseInt(key.substring(9))
                        : AudioCodec.durationMs(new File(key));
            } catch (IOException e) {
                duration = -1;
            }
            return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
        });

        VRService service = Robolectric.buildService(VRService.class).create().get();
        ((ShadowContextImpl) Shadow.extract(service.getBaseContext())).setSystemService("led", new LedManager());
        ComponentName component = new ComponentName(app, VRService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = component;
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Collections.singletonList(running));
        app.registerActivityLifecycleCallbacks(new TopTask(am));
        return service;
    }

    private static void mount(File root) {
        root.mkdirs();
        stats(root.getPath(), root);
    }

    /** StatFs on path (and below) tells the real space of the disk that holds disk. */
    private static void stats(String path, File disk) {
        int total = (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(path, total, free, free);
        ShadowStatFs.registerStats(path + "/", total, free, free);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The string a Robolectric DataSource stands for (a path, or our descriptor key). */
    private static String key(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps getRunningTasks(1).get(0).topActivity on the activity last resumed. */
    private static final class TopTask implements Application.ActivityLifecycleCallbacks {
        private final ActivityManager am;

        TopTask(ActivityManager am) {
            this.am = am;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onActivityCreated(activity, null);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            task.baseActivity = activity.getComponentName();
            shadowOf(am).setTasks(Collections.singletonList(task));
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
