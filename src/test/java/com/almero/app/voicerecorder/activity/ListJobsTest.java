/*
 * Exercises the list and player screen through its own intents, clicks, menus and dialogs. setUp
 * prepares the fake device, keeps its VRService for player state, and adds a 3000 ms AMR and then
 * a 1280 ms MPEG-4 recording; their uris are kept for comparing shares and picks. Each test builds
 * an activity into controller, drives it, and checks what it started, broadcast, toasted or
 * returned, along with the service's state and the MediaStore rows. tearDown destroys the activity
 * unless the test already has.
 */
package com.almero.app.voicerecorder.activity;

import static com.almero.app.voicerecorder.Recordings.add;
import static com.almero.app.voicerecorder.Recordings.addShareTarget;
import static com.almero.app.voicerecorder.Recordings.idle;
import static com.almero.app.voicerecorder.Recordings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.coreunits.PlayerUnit;
import com.almero.app.voicerecorder.service.VREditLoadingThread;
import com.almero.app.voicerecorder.service.VRLoadingThread;
import com.almero.app.voicerecorder.service.VRService;
import com.almero.app.voicerecorder.util.MediaScannerReceiver;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import device.Device;

/** The list and player jobs, from the activities' own intents. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    private VRService service;
    /**
     * Every test must set this: tearDown reads it without a null check, so a test that never
     * builds an activity fails there.
     */
    private ActivityController<? extends Activity> controller;
    private Uri first;
    private Uri second;

    @Before
    public void setUp() throws Exception {
        service = Device.setUp();
        first = add("Voice_20261201_001.amr", 3000);
        // Added second, so it is the newest and sits at position 0 in the list, with the AMR at 1.
        second = add("Voice_20261202_001.m4a", 1280);
    }

    @After
    public void tearDown() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle(1000);
    }

    private ListPlayerActivity list(Intent intent) {
        // setup runs create, start and resume; the idle lets the list's load reach the screen.
        controller = Robolectric.buildActivity(ListPlayerActivity.class, intent).setup();
        idle(500);
        return (ListPlayerActivity) controller.get();
    }

    private ListPlayerActivity list() {
        return list(new Intent());
    }

    private static ListView listView(Activity activity) {
        return ((ListFragment) activity.getFragmentManager().findFragmentByTag("ListFragment")).getListView();
    }

    private static String row(ListView view, int position, int id) {
        // Binds a fresh row view for position (null convertView) and reads one of its text fields.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
    }

    @Test
    public void browseShowsNewestFirstWithDurationAndSizeAndClickSelects() {
        ListPlayerActivity activity = list();
        ListView view = listView(activity);
        assertEquals(2, view.getCount());
        assertEquals("Voice_20261202_001", row(view, 0, R.id.text11));
        // 1280 ms shows as 00:01.2, so tenths are cut rather than rounded; 3000 ms shows as
        // 00:03.0.
        assertEquals("00:01.2", row(view, 0, R.id.text21));
        assertEquals("Voice_20261201_001", row(view, 1, R.id.text11));
        assertEquals("00:03.0", row(view, 1, R.id.text21));
        long size = new File(VRUtil.mVoiceItemPath[1]).length();
        // Size is bytes over 1048576 with three decimals, the same MB format the rows use.
        assertEquals(String.format("%.3fMB", size / 1048576.0), row(view, 1, R.id.text22));

        shadowOf(view).performItemClick(1);
        idle(300);
        // A click selects the row and puts its duration in the player's total-time field.
        assertEquals(1, activity.onGetCurrentItem());
        assertEquals("00:03.0", ((TextView) activity.findViewById(R.id.file_time)).getText().toString());
    }

    /** Playback is loaded on a thread of its own: waits for it in real time too. */
    private void waitForPlayer(int state) throws InterruptedException {
        for (int i = 0; i < 100 && service.getPlayerState() != state; i++) {
            // Same polling as the edit test: real sleeps for the loading thread and idles for what
            // it posts, for at most 100 rounds before the assertion decides.
            Thread.sleep(20);
            idle(50);
        }
        assertEquals(state, service.getPlayerState());
    }

    @Test
    public void playPauseStopAndSeekTheSelectedRecording() throws Exception {
        ListPlayerActivity activity = list();
        shadowOf(listView(activity)).performItemClick(1);
        idle(300);
        activity.findViewById(R.id.button_play).performClick();
        waitForPlayer(VRConst.PLAYSTATE);
        assertEquals(VRUtil.mVoiceItemPath[1], service.getCurrentPlayfilePath());
        // About one second of playback, so the paused time starts with 00:01.
        idle(1000);
        activity.findViewById(R.id.button_pause).performClick();
        waitForPlayer(VRConst.PAUSESTATE);
        TextView time = activity.findViewById(R.id.playing_time);
        assertTrue(time.getText().toString().startsWith("00:01"));

        SeekBar seek = activity.findViewById(R.id.progressSeekBar);
        // The seek bar's range is the selected recording's duration in ms.
        assertEquals(3000, seek.getMax());
        // Replays a user drag: start tracking, a user-made progress change to 2000, then stop
        // tracking. The service's timer then lands within 100 ms of 2000.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(2000);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2000, true);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(300);
        assertEquals(2000, service.getTimerValue(), 100);

        activity.findViewById(R.id.button_play).performClick();
        waitForPlayer(VRConst.PLAYSTATE);
        activity.findViewById(R.id.button_stop).performClick();
        waitForPlayer(VRConst.NONESTATE);
        assertEquals(activity.getString(R.string.initTime), time.getText().toString());

        // A clip played to its end and played again is not complete until it ends again.
        PlayerUnit unit = new PlayerUnit(activity);
        assertTrue(unit.loadMedia(VRUtil.mVoiceItemPath[0]));
        unit.play();
        idle(1500);
        assertTrue(unit.isPlayComplete());
        unit.play();
        assertFalse(unit.isPlayComplete());
        unit.release();
    }

    /** The play and edit loaders: once the list drops them, what they queued sends nothing. */
    @Test
    public void loadersSendNothingOnceTheListDropsThem() throws Exception {
        ListPlayerActivity activity = list();
        List<Integer> sent = new ArrayList<>();
        // Records the what code of every message delivered to it on the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        List<Throwable> crashes = new ArrayList<>();
        String path = VRUtil.mVoiceItemPath[1];
        VREditLoadingThread edit = new VREditLoadingThread(activity, path, handler);
        VRLoadingThread play = new VRLoadingThread(activity, path, 1, handler);
        VRLoadingThread dropped = new VRLoadingThread(activity, VRUtil.mVoiceItemPath[0], 0, handler);
        // This one is dropped before it runs.
        dropped.parentDestroyed();
        for (Thread loader : new Thread[] { edit, play, dropped }) {
            // Set before start, so an exception thrown in a loader's run is collected rather than
            // lost on its own thread.
            loader.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
            loader.start();
            // Joined one at a time: each loader has finished and queued its messages before the
            // next starts, and before any loader is dropped.
            loader.join();
        }
        // Dropped only after their work is queued; the idle then runs the queue, and nothing may
        // reach the handler.
        edit.parentDestroyed();
        play.parentDestroyed();
        idle(300);
        assertTrue(sent.toString(), sent.isEmpty());
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    private AlertDialog longPress(ListPlayerActivity activity, int position) {
        ListView view = listView(activity);
        // Calls the long-click listener directly, with no row view and the position as id.
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
        idle(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressMenuRenamesSharesSetsRingtoneAndDeletes() throws Exception {
        ListPlayerActivity activity = list();
        // Item 0 renames: RenameActivity gets the row's path as FILEPATH.
        shadowOf(longPress(activity, 0)).clickOnItem(0);
        Intent rename = shadowOf(activity).getNextStartedActivity();
        assertEquals(RenameActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals(VRUtil.mVoiceItemPath[0], rename.getStringExtra("FILEPATH"));

        // With one registered target for audio/mp4 sends, the share starts that target directly.
        // Position 0 is the MPEG-4 recording, so its stream is second's uri.
        addShareTarget(new Intent(Intent.ACTION_SEND).setType("audio/mp4"));
        shadowOf(longPress(activity, 0)).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.share.Send", share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp4", share.getType());
        assertEquals(second, share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(longPress(activity, 0)).clickOnItem(2);
        // Here item 2 sets the ringtone; with persist.finger.bumper.state at 1, the same position
        // starts the lock screen instead.
        assertEquals(activity.getString(R.string.Dialog_SetRingtone_MSG), ShadowToast.getTextOfLatestToast());

        String path = VRUtil.mVoiceItemPath[1];
        // Item 3 deletes position 1, the AMR, after the confirmation dialog's positive button.
        shadowOf(longPress(activity, 1)).clickOnItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertFalse(new File(path).exists());
        // The file, its row and its list entry are all gone, and only the MPEG-4 recording is
        // left.
        assertEquals(1, rows().getCount());
        assertEquals(activity.getString(R.string.Dialog_Deleted_MSG), ShadowToast.getTextOfLatestToast());
        assertEquals(1, listView(activity).getCount());
    }

    @Test
    public void longPressMovesToTheSafeboxThroughTheTransferService() {
        ShadowSystemProperties.override("persist.finger.bumper.state", "1");
        ListPlayerActivity activity = list();
        shadowOf(longPress(activity, 0)).clickOnItem(2);
        // The safebox app's lock screen (another program) answers first.
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.almero.app.safebox.lockscreen", lock.getAction());
        // A RESULT_OK from the lock screen lets the move go on to the transfer service.
        shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, null);
        idle(300);
        Intent transfer = transferIntent(activity);
        assertEquals("com.almero.app.voicetransferservice", transfer.getPackage());
        // The transfer intent carries the chosen recording's path as the first entry of FILELIST.
        assertEquals(VRUtil.mVoiceItemPath[0], transfer.getStringArrayListExtra("FILELIST").get(0));
    }

    /** The intent sent to the voice transfer service (another program), skipping VRService's. */
    static Intent transferIntent(Activity activity) {
        Intent started;
        // Walks the started services in order and skips those with another action, until the
        // transfer one or none is left; assertNotNull then fails when none matched.
        do {
            started = shadowOf(activity).getNextStartedService();
        } while (started != null && !"com.almero.app.voicetransferservice".equals(started.getAction()));
        assertNotNull(started);
        return started;
    }

    private Intent menu(ListPlayerActivity activity, int item) {
        // Returns the next activity the item started, or null when it started none.
        shadowOf(activity).clickMenuItem(item);
        idle(500);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void optionsMenuRecordsDeletesSharesAndExports() {
        ListPlayerActivity activity = list();
        assertEquals("DELETEMODE", menu(activity, R.id.action_delete).getType());
        // Pausing and resuming brings the list back before the next item, as coming back from the
        // mode screen would.
        controller.pause().resume();
        assertEquals("SHAREMODE", menu(activity, R.id.action_share).getType());
        controller.pause().resume();
        ShadowSystemProperties.override("persist.finger.bumper.state", "1");
        // With the property set, export first waits on the lock screen; only after RESULT_OK does
        // the EXPORTMODE screen start.
        Intent lock = menu(activity, R.id.action_export);
        assertEquals("com.almero.app.safebox.lockscreen", lock.getAction());
        shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, null);
        assertEquals("EXPORTMODE", shadowOf(activity).getNextStartedActivity().getType());
        controller.pause().resume();
        menu(activity, R.id.action_record);
        // Record finishes the list and switches the service to recorder mode.
        assertTrue(activity.isFinishing());
        assertEquals(VRConst.SERVICE_CONTROL_RECORDER, VRUtil.getServiceMode(activity));
    }

    @Test
    public void pickReturnsTheChosenRowUri() {
        ListPlayerActivity activity = list(new Intent(Intent.ACTION_PICK));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_attach).isVisible());
        shadowOf(listView(activity)).performItemClick(1);
        idle(300);
        shadowOf(activity).clickMenuItem(R.id.action_attach);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Position 1 is the AMR, added first, so the result carries first's uri.
        assertEquals(first, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void autoAnswerListClearsTheNotificationAndOpensItsList() {
        ListPlayerActivity activity = list(new Intent("com.almero.app.voicerecorder.RECORD_LIST_SOUND"));
        // A notification-clear broadcast is sent, and the list hands over to
        // AutoAnswerListActivity.
        assertEquals("com.almero.app.voicerecorder.RECORD_NOTI_CLEAR",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoAnswerListActivity.class.getName(), next.getComponent().getClassName());
        // Finished but not destroyed, so tearDown still destroys it; the auto-answer screen is
        // built from the handed-over intent and destroyed here.
        controller.get().finish();
        ActivityController<AutoAnswerListActivity> auto = Robolectric.buildActivity(AutoAnswerListActivity.class, next).setup();
        idle(500);
        assertEquals(2, listView(auto.get()).getCount());
        // The player's edit button is off in auto-answer mode.
        assertFalse(auto.get().findViewById(R.id.edit_button).isEnabled());
        auto.pause().stop().destroy();
    }

    @Test
    public void listFollowsTheMediaStoreScansAndResumeAndClosesWhenEmpty() throws Exception {
        ListPlayerActivity activity = list();
        add("Voice_20261203_001.amr", 2000);
        // The list follows MediaStore changes while it is shown: the new row appears within a
        // second of idling.
        idle(1000);
        assertEquals(3, listView(activity).getCount());
        // Leaving while a reload waits drops it; later changes still reload.
        add("Voice_20261204_001.amr", 2000);
        idle(100);
        controller.pause().resume();
        add("Voice_20261205_001.amr", 2000);
        idle(1000);
        // Both rows added around the pause and resume are listed.
        assertEquals(5, listView(activity).getCount());

        new MediaScannerReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED));
        idle(300);
        new MediaScannerReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
        idle(1000);
        // A scan that starts and finishes leaves the five rows listed.
        assertEquals(5, listView(activity).getCount());

        controller.pause();
        // Every row goes while the list is paused; on resume it finds none, shows no_data and
        // finishes.
        activity.getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        controller.resume();
        idle(1000);
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyListScreenOffersRecordAndMovesOnOnceRecordingsExist() throws Exception {
        // The two setUp rows are removed, so the empty screen has nothing to show; controller
        // takes the screen so that tearDown destroys it.
        activityDelete();
        ActivityController<EmptyListActivity> empty = Robolectric.buildActivity(EmptyListActivity.class).setup();
        controller = empty;
        assertTrue(shadowOf(empty.get()).getOptionsMenu().findItem(R.id.action_record).isVisible());
        assertFalse(empty.get().isFinishing());
        empty.pause();
        // A row added while paused makes resume finish the empty screen and start the list.
        add("Voice_20261204_001.amr", 2000);
        empty.resume();
        assertTrue(empty.get().isFinishing());
        assertEquals(ListPlayerActivity.class.getName(),
                shadowOf(empty.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void activityDelete() {
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
    }
}
