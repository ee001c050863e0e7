/*
 * Drives RecorderActivity as a user would, tapping buttons and moving the main looper's clock
 * forward with wait. It then checks what was saved through the MediaStore audio rows and the files
 * under VRUtil.mDataPath. Device.setUp hands back the VRService whose state the notification and
 * interruption tests read, and into which press delivers notification intents; other tests read
 * state through VRUtil's static binder. Each helper that taps or launches also waits, so every
 * timing in the tests is looper time, not real time.
 */
package com.almero.app.voicerecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.service.VRService;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import device.AudioCodec;
import device.Device;

/** The recorder screen's jobs, run from the launcher activity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {

    /**
     * press calls this instance's onStartCommand by hand, and several tests read its recording
     * state directly.
     */
    private VRService service;
    private ActivityController<RecorderActivity> controller;
    private RecorderActivity activity;

    @Before
    public void setUp() throws Exception {
        service = Device.setUp();
    }

    /** The app's state lives in static fields: the screen goes away as a user leaves it. */
    @After
    public void tearDown() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The extra second lets work posted while the screen goes away run before the next test's
        // setUp.
        wait(1000);
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        activity = controller.get();
        // Half a second lets the work the screen posts at startup run before a test taps anything.
        wait(500);
    }

    private void launch() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Every tap costs 300 ms of looper time, which record and pausedRecording count in their
        // timings.
        wait(300);
    }

    private static void wait(int ms) {
        // idleMainLooper with a duration moves the looper's clock forward by that much and runs
        // each task that falls due, so waits take no real time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static Cursor rows() {
        // Rows come sorted by _id, so moveToLast reaches the newest recording.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id");
    }

    /** Records for ms (taps included), then stops; returns the saved row. */
    private Cursor record(int ms) {
        // The rec tap's 300 ms plus ms - 300 puts the stop tap exactly ms after the rec tap. For
        // record(2000) that is 300 + 1700 = 2000 ms, the duration the first test checks.
        tap(R.id.button_rec);
        wait(ms - 300);
        tap(R.id.button_stop);
        Cursor c = rows();
        c.moveToLast();
        return c;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static String today() {
        // Today's date in the form the test expects in file names and titles, e.g.
        // Voice_<date>_001.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void recordAndSaveNamesTheFileAddsTheRowAndOpensTheList() throws Exception {
        launch();
        // Normal quality records AMR, giving the .amr name and the audio/amr type checked below.
        tap(R.id.soundquality_normal);
        Cursor c = record(2000);
        File file = new File(text(c, "_data"));
        // _001 marks the day's first recording. The next recording below is _002, although its
        // extension differs.
        assertEquals("Voice_" + today() + "_001.amr", file.getName());
        assertEquals(2000, AudioCodec.durationMs(file));
        assertEquals("Voice_" + today() + "_001", text(c, "title"));
        assertEquals("2000", text(c, "duration"));
        assertEquals(String.valueOf(file.length()), text(c, "_size"));
        assertEquals("audio/amr", text(c, "mime_type"));
        // The toast is the title, a space, then the saved message.
        assertEquals("Voice_" + today() + "_001 " + activity.getString(R.string.Dialog_Saved_MSG),
                ShadowToast.getTextOfLatestToast());
        // Saving from the recorder opens the list player.
        assertEquals(ListPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // High quality records MPEG-4: an .m4a name stored as audio/mp4.
        tap(R.id.soundquality_high);
        c = record(1500);
        assertEquals("Voice_" + today() + "_002.m4a", new File(text(c, "_data")).getName());
        assertEquals("audio/mp4", text(c, "mime_type"));
    }

    @Test
    public void underOneSecondNothingIsSaved() {
        launch();
        // 600 ms is under the one-second minimum.
        record(600);
        assertEquals(0, rows().getCount());
        assertEquals(activity.getString(R.string.onesec), ShadowToast.getTextOfLatestToast());
        // Apart from temp.temp, the data folder must be empty.
        assertEquals(0, new File(VRUtil.mDataPath).list((d, n) -> !n.equals("temp.temp")).length);
    }

    /**
     * Tap timing gives 300 + 1200 = 1500 ms before the first pause. After that each phase takes
     * 300 + 700 = 1000 ms, and only the recording phases count toward expectedMs.
     */
    private void pausedRecording(int quality, int expectedMs) throws Exception {
        tap(quality);
        tap(R.id.button_rec);
        wait(1200);
        tap(R.id.button_rec_pause);
        assertEquals(VRConst.PAUSESTATE, VRUtil.getVRServiceBinder().getRecordingState());
        wait(700);
        tap(R.id.button_rec_pause);
        assertEquals(VRConst.RECORDSTATE, VRUtil.getVRServiceBinder().getRecordingState());
        wait(700);
        tap(R.id.button_rec_pause);
        wait(700);
        tap(R.id.button_rec_pause);
        wait(700);
        tap(R.id.button_stop);
        Cursor c = rows();
        c.moveToLast();
        int duration = AudioCodec.durationMs(new File(text(c, "_data")));
        // The file's length must be within 100 ms of expectedMs, and the row's duration column
        // must equal that length exactly.
        assertEquals(expectedMs, duration, 100);
        assertEquals(String.valueOf(duration), text(c, "duration"));
    }

    @Test
    public void pauseAndResumeJoinEverySegment() throws Exception {
        // Both runs record on one screen, and pausedRecording reads the newest row after each
        // stop.
        launch();
        // Segments of 1500, 1000 and 1000 ms.
        pausedRecording(R.id.soundquality_normal, 3500);
        // MPEG-4: whole AAC frames of 64 ms in each segment (23 + 15 + 15).
        pausedRecording(R.id.soundquality_high, 53 * 64);
    }

    private AlertDialog cancelDialog() {
        // The cancel button asks first, and the dialog it shows is taken as the latest one.
        tap(R.id.button_rec_cancel);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelDiscardsOnYesAndKeepsRecordingOnNo() {
        launch();
        tap(R.id.button_rec);
        wait(1500);
        // No keeps the recording going, so the state stays RECORDSTATE. Yes then stops it without
        // saving.
        cancelDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        wait(300);
        assertEquals(VRConst.RECORDSTATE, VRUtil.getVRServiceBinder().getRecordingState());
        cancelDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(300);
        assertEquals(VRConst.NONESTATE, VRUtil.getVRServiceBinder().getRecordingState());
        assertEquals(activity.getString(R.string.record_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getCount());
        // Unlike the under-one-second case, cancelling leaves the data folder fully empty,
        // temp.temp included.
        assertEquals(0, new File(VRUtil.mDataPath).list().length);
    }

    @Test
    public void soundQualitySelectsPersistsAndShowsTheMmsLimit() {
        launch();
        tap(R.id.soundquality_mms);
        // The choice can be read back through getSoundQualityConfig at once, and it marks the MMS
        // button selected.
        assertEquals(VRConst.TYPE_FOR_MMS, VRUtil.getSoundQualityConfig(activity));
        assertTrue(activity.findViewById(R.id.soundquality_mms).isSelected());
        TextView limit = activity.findViewById(R.id.recording_duration);
        assertEquals(View.VISIBLE, limit.getVisibility());
        // MMS quality shows its limit, mInitMaxduration, in the duration text; normal quality
        // hides it again.
        assertEquals(VRUtil.durationToString(VRUtil.mInitMaxduration), limit.getText().toString());
        tap(R.id.soundquality_normal);
        assertEquals(VRUtil.mInitContentType, VRUtil.getSoundQualityConfig(activity));
        assertEquals(View.GONE, limit.getVisibility());
        tap(R.id.soundquality_high);
        assertEquals(VRConst.TYPE_MP4, VRUtil.getSoundQualityConfig(activity));

        // A new screen shows the stored choice.
        controller.pause().stop().destroy();
        // The new screen marks high as selected and normal as not selected, so the choice outlived
        // the screen.
        launch();
        assertTrue(activity.findViewById(R.id.soundquality_high).isSelected());
        assertFalse(activity.findViewById(R.id.soundquality_normal).isSelected());
    }

    @Test
    public void mmsRecordingStopsAndSavesAtItsLimit() throws Exception {
        launch();
        tap(R.id.soundquality_mms);
        tap(R.id.button_rec);
        // Waiting two seconds past the limit leaves room for the app to stop by itself. The one
        // saved file must be within 100 ms of the limit.
        wait(VRUtil.mInitMaxduration + 2000);
        assertEquals(VRConst.NONESTATE, VRUtil.getVRServiceBinder().getRecordingState());
        Cursor c = rows();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(VRUtil.mInitMaxduration, AudioCodec.durationMs(new File(text(c, "_data"))), 100);
    }

    @Test
    public void recordForAnotherAppReturnsTheNewRow() {
        Intent request = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // RECORD_SOUND_ACTION alone resolves to the recorder. With the audio/amr type and a
        // duration extra it is resolved again and launched by explicit class.
        assertEquals(RecorderActivity.class.getName(), pm.resolveActivity(request, 0).activityInfo.name);
        request.setType("audio/amr").putExtra("duration", 10000);
        ResolveInfo recorder = pm.resolveActivity(request, 0);
        launch(request.setClassName(recorder.activityInfo.packageName, recorder.activityInfo.name));
        // The duration extra makes the limit text visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_duration).getVisibility());
        record(2000);
        // A recording made for another app opens PlayerForMMSAttach with ACTION_PICK instead of
        // the list.
        Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerForMMSAttach.class.getName(), attach.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, attach.getAction());

        // Done on the player returns RESULT_OK with the new row's content Uri. That Uri is the
        // collection Uri plus / plus the _id, which the test reads from column 0. The FILEPATH
        // extra names the same file as the row's _data.
        ActivityController<PlayerForMMSAttach> player = Robolectric.buildActivity(PlayerForMMSAttach.class, attach).setup();
        wait(500);
        player.get().findViewById(R.id.action_button_done).performClick();
        wait(300);
        Cursor c = rows();
        c.moveToFirst();
        assertEquals(Activity.RESULT_OK, shadowOf(player.get()).getResultCode());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + c.getLong(0),
                shadowOf(player.get()).getResultIntent().getData().toString());
        assertEquals(attach.getStringExtra("FILEPATH"), text(c, "_data"));
    }

    @Test
    public void recordForAnotherAppTakesTheCallersByteLimit() {
        // The caller's byte limit becomes a time limit, which the test expects to show as 10000
        // ms.
        launch(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setType("audio/amr")
                .putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 16006L));
        assertEquals(VRUtil.durationToString(10000),
                ((TextView) activity.findViewById(R.id.recording_duration)).getText().toString());
    }

    @Test
    public void recordForAnotherAppRefusesAnUnsupportedType() {
        // For a type the recorder can't record, it finishes at once with RESULT_CANCELED.
        launch(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setType("video/mp4"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Picks a menu item, then comes back to the recorder as from the screen it opened. */
    private Intent menu(int item) {
        // The pause and resume stand in for coming back from the started screen, and the wait lets
        // the recorder's resume work run.
        shadowOf(activity).clickMenuItem(item);
        Intent started = shadowOf(activity).getNextStartedActivity();
        controller.pause().resume();
        wait(500);
        return started;
    }

    @Test
    public void menuOpensListSettingsAndTheSafebox() {
        launch();
        // A recording is saved and the screen returns from the list it opened before the menu is
        // used.
        record(1500);
        controller.pause().resume();
        wait(500);
        assertEquals(SettingsActivity.class.getName(), menu(R.id.action_settings).getComponent().getClassName());
        assertEquals(ListPlayerActivity.class.getName(), menu(R.id.action_list).getComponent().getClassName());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_view_safebox).isVisible());

        // The safebox item shows only after this system property reads 1. invalidateOptionsMenu
        // rebuilds the menu so the new value is read.
        ShadowSystemProperties.override("persist.finger.bumper.state", "1");
        activity.invalidateOptionsMenu();
        wait(500);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_view_safebox).isVisible());
        // The safebox app's lock screen is asked for first.
        assertEquals("com.almero.app.safebox.lockscreen", menu(R.id.action_view_safebox).getAction());
    }

    /** Starts recording, then leaves the screen while the recording goes on. */
    private void recordThenLeave() {
        launch();
        tap(R.id.button_rec);
        wait(1200);
        // Pausing and stopping without destroying puts the screen in the background while the
        // service keeps recording.
        controller.pause().stop();
        wait(300);
    }

    /** Taps a button of the posted notification and delivers what its PendingIntent sends to VRService. */
    private void press(int button) {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // contentView is RemoteViews, and apply inflates it into real views so its buttons can be
        // clicked. Clearing the started services first makes getNextStartedService return the
        // intent this click starts. Robolectric only records that intent, so it is handed to
        // onStartCommand here.
        View views = shadowOf(nm).getAllNotifications().get(0).contentView.apply(activity, new FrameLayout(activity));
        shadowOf(activity.getApplication()).clearStartedServices();
        views.findViewById(button).performClick();
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        wait(300);
    }

    @Test
    public void leavingWhileRecordingShowsTheNotificationThatDrivesTheRecording() {
        recordThenLeave();
        press(R.id.noti_pause_button);
        assertEquals(VRConst.PAUSESTATE, service.getRecordingState());
        press(R.id.noti_rec_button);
        // press takes 300 ms, so this wait gives the resumed recording 1200 ms before stop.
        wait(900);
        assertEquals(VRConst.RECORDSTATE, service.getRecordingState());
        press(R.id.noti_stop_button);
        assertEquals(VRConst.NONESTATE, service.getRecordingState());
        assertEquals(1, rows().getCount());

        // The idle notification's record button starts a new recording from the service alone.
        // Close then stops it, saves the second row, and the service stops itself.
        press(R.id.noti_idle_rec);
        wait(900);
        assertEquals(VRConst.RECORDSTATE, service.getRecordingState());
        press(R.id.noti_close_button);
        assertEquals(VRConst.NONESTATE, service.getRecordingState());
        assertEquals(2, rows().getCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cancelFromTheNotificationDiscardsTheRecording() {
        recordThenLeave();
        // The popup activity shows the cancel dialog itself. Its positive button discards the
        // recording started before leaving.
        ActivityController<CancelPopupActivity> popup = Robolectric.buildActivity(CancelPopupActivity.class).setup();
        wait(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(300);
        assertEquals(VRConst.NONESTATE, service.getRecordingState());
        assertEquals(0, rows().getCount());
        assertEquals(popup.get().getString(R.string.record_canceled), ShadowToast.getTextOfLatestToast());
    }

    /** The recording has stopped and is saved as the count-th row, with the saved toast. */
    private void assertSavedAs(int count) {
        wait(300);
        assertEquals(VRConst.NONESTATE, service.getRecordingState());
        assertEquals(count, rows().getCount());
        // Only the ending is checked, because the toast starts with the file's title.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" " + activity.getString(R.string.Dialog_Saved_MSG)));
    }

    @Test
    public void interruptionsSaveTheRecording() {
        launch();
        tap(R.id.button_rec);
        // 1200 ms keeps each recording over the one-second minimum, so each interruption below
        // leads to a save.
        wait(1200);
        // Unplugging the headset, state 0, stops and saves.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertSavedAs(1);

        tap(R.id.button_rec);
        wait(1200);
        AudioManager am = activity.getSystemService(AudioManager.class);
        // The focus listener the app registered is called with a full loss.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertSavedAs(2);

        tap(R.id.button_rec);
        wait(1200);
        // An off-hook call stops and saves the recording.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertSavedAs(3);

        // The call is set back to idle before the next recording starts.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        tap(R.id.button_rec);
        wait(1200);
        // A battery level of 5 stops and saves the recording and shows the battery_low toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        assertSavedAs(4);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.battery_low)));
    }
}
