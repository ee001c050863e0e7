/*
 * Drives DeleteUploadListActivity through Robolectric in the modes the test passes as the launch
 * intent's type: delete, share, export, import and upload. setUp adds three recordings. open
 * builds the screen, idles the looper and lays out the list so its rows exist as child views.
 * tapRow, dropDown and done then act on the screen as a user would. The tests check the title's
 * count, what done does to the media rows, and the intents the screen starts. tearDown destroys
 * the last screen unless a test already has.
 */
package com.almero.app.voicerecorder.activity;

import static com.almero.app.voicerecorder.Recordings.add;
import static com.almero.app.voicerecorder.Recordings.addShareTarget;
import static com.almero.app.voicerecorder.Recordings.idle;
import static com.almero.app.voicerecorder.Recordings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import device.Device;

/** Multi-select jobs of DeleteUploadListActivity, in the modes the list menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectJobsTest {

    /**
     * Each open replaces controller and activity, and tearDown works on the last screen opened.
     */
    private ActivityController<DeleteUploadListActivity> controller;
    private DeleteUploadListActivity activity;
    private ListView list;
    /**
     * Content Uris that add returned, in the order added. The share test expects list row 2 to
     * carry uris[0], and rows 0 and 1 to carry uris[2] and uris[1].
     */
    private final Uri[] uris = new Uri[3];

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        uris[0] = add("Voice_20261201_001.amr", 2000);
        uris[1] = add("Voice_20261202_001.m4a", 1280);
        uris[2] = add("Voice_20261203_001.amr", 1000);
    }

    @After
    public void tearDown() {
        // A screen a test has already destroyed, as the export test does, is skipped. A screen
        // that is only finishing, as after a delete, is still destroyed here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The intent's type picks the mode. setup runs the screen to resumed and idle(500) lets posted
     * work run. The 480x800 layout makes the ListView create row children; without it tapRow finds
     * no row.
     */
    private void open(String mode) {
        controller = Robolectric.buildActivity(DeleteUploadListActivity.class,
                new Intent().setType(mode)).setup();
        activity = controller.get();
        idle(500);
        list = activity.findViewById(R.id.deletemode_listview);
        list.layout(0, 0, 480, 800);
    }

    /** A finger tap on a row of the list. */
    private void tapRow(int position) {
        // getChildAt counts visible children, so the position is shifted by the first visible row.
        // With all three rows on screen that row is 0.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the row's centre, 50 ms apart, is read by the ListView as a tap that
        // toggles the row's check. idle(300) lets the click it posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    private String title() {
        // The selection_menu button's text carries the count, e.g. "2 selected".
        return ((Button) activity.getWindow().getDecorView().findViewById(R.id.selection_menu)).getText().toString();
    }

    private void dropDown(int item) {
        // Clicking the button opens a PopupMenu. The item must be visible there, and its listener
        // is then called directly, as a user's pick would call it.
        activity.getWindow().getDecorView().findViewById(R.id.selection_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(300);
    }

    private void done() {
        activity.findViewById(R.id.action_button_done).performClick();
        // The long idle lets the job that the done button starts finish before the test reads
        // rows, toasts or started activities.
        idle(1500);
    }

    @Test
    public void deleteCheckedRecordings() {
        open("DELETEMODE");
        assertEquals(3, list.getCount());
        assertEquals("0 selected", title());
        // With nothing checked, the done button is disabled.
        assertFalse(activity.findViewById(R.id.action_button_done).isEnabled());
        dropDown(R.id.action_select_all);
        assertEquals("3 selected", title());
        dropDown(R.id.action_deselect_all);
        assertEquals("0 selected", title());

        tapRow(0);
        // Row 2 is tapped twice, which checks and then unchecks it, so only rows 0 and 1 stay
        // checked: "2 selected".
        tapRow(2);
        tapRow(2);
        tapRow(1);
        assertEquals("2 selected", title());
        assertTrue(activity.findViewById(R.id.action_button_done).isEnabled());
        done();
        // Deleting two of the three recordings leaves one media row. The screen then shows the
        // deleted toast and finishes.
        assertEquals(1, rows().getCount());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.Dialog_Deleted_MSG)));
        assertTrue(activity.isFinishing());
    }

    private Intent shared() {
        done();
        // The intent the share job starts is read as the next started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareOneOrSeveral() {
        open("SHAREMODE");
        addShareTarget(new Intent(Intent.ACTION_SEND).setType("audio/amr"),
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*"));
        tapRow(2);
        Intent one = shared();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("audio/amr", one.getType());
        assertEquals(uris[0], one.getParcelableExtra(Intent.EXTRA_STREAM));

        // A fresh screen, so the first share's check does not carry into the second.
        controller.pause().stop().destroy();
        open("SHAREMODE");
        tapRow(0);
        tapRow(1);
        Intent several = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals("audio/*", several.getType());
        ArrayList<Uri> streams = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(uris[1]) && streams.contains(uris[2]));
    }

    @Test
    public void exportSendsTheCheckedFilesToTheTransferService() {
        // The app makes the safebox folder on this machine's disk: the test removes what it made.
        File folder = new File("/data/safe_contents/Voicerec");
        // Walks up to the highest ancestor that is still missing. With /data present and
        // /data/safe_contents absent, made ends as /data/safe_contents, the first directory the
        // app creates.
        File made = folder;
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        // existed is true only when the loop did not move and the folder itself was already there.
        // In that case the cleanup below deletes nothing.
        boolean existed = made.exists();
        open("EXPORTMODE");
        tapRow(0);
        tapRow(2);
        done();
        Intent transfer = ListJobsTest.transferIntent(activity);
        // FILELIST holds the two checked files, and DIRECTORYLIST names the folder with a trailing
        // slash.
        assertEquals(1, transfer.getIntExtra("TRANSMODE", 0));
        assertEquals(2, transfer.getStringArrayListExtra("FILELIST").size());
        assertEquals("/data/safe_contents/Voicerec/", transfer.getStringArrayListExtra("DIRECTORYLIST").get(0));
        // Deletes from the folder up to made and stops at made's parent. File.delete does not
        // remove a directory that still holds files.
        for (File f = folder; !existed && f != null && !f.equals(made.getParentFile()); f = f.getParentFile()) {
            f.delete();
        }

        // The safebox's import screen shows the wallpaper behind it until it closes.
        controller.pause().stop().destroy();
        open("IMPORTMODE");
        // The flag is set while the import screen is open and cleared by the time it is destroyed.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        controller.pause().stop().destroy();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }

    @Test
    public void uploadOnABuaModelSendsTheCheckedPaths() {
        // With this model string, the test expects the list player to offer its upload item.
        ShadowBuild.setModel("ADR6400L");
        // The recorder is set up before the list player, as a user reaches the list from it.
        ActivityController<RecorderActivity> recorder = Robolectric.buildActivity(RecorderActivity.class).setup();
        ActivityController<ListPlayerActivity> player = Robolectric.buildActivity(ListPlayerActivity.class).setup();
        idle(500);
        assertTrue(shadowOf(player.get()).getOptionsMenu().findItem(R.id.action_upload).isVisible());
        shadowOf(player.get()).clickMenuItem(R.id.action_upload);
        Intent upload = shadowOf(player.get()).getNextStartedActivity();
        player.pause().stop().destroy();
        recorder.pause().stop().destroy();
        // The upload item's intent type is reused as the multi-select mode.
        open(upload.getType());
        tapRow(0);
        tapRow(2);
        // Once rows are checked, an upload action shows in the window and sends without the done
        // button.
        View item = activity.getWindow().getDecorView().findViewById(R.id.select_action_upload);
        assertTrue(item.isShown());
        item.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.buaplus.upload.upload_from_extern_app", sent.getAction());
        assertEquals(2, sent.getIntExtra("file_count", 0));
        // Rows 0 and 2 map to the 03 and 01 recordings, as absolute paths under VRUtil.mDataPath.
        List<String> paths = Arrays.asList(sent.getStringArrayExtra("path"));
        assertEquals(2, paths.size());
        assertTrue(paths.contains(new File(VRUtil.mDataPath, "Voice_20261203_001.amr").getAbsolutePath()));
        assertTrue(paths.contains(new File(VRUtil.mDataPath, "Voice_20261201_001.amr").getAbsolutePath()));
    }
}
