/*
 * Drives the trim flow end to end on the fake device. A recording is added, the list opens it and
 * the player's edit button starts the editor; both slider handles are dragged inward, and the
 * preview is played and stopped. The cut is saved as a new file and then over the original, and
 * the MediaStore rows' duration and size must match the decoded files. Two more tests cover the
 * slider's labels when no values are set and the refusal toasts for short or unreadable
 * recordings.
 */
package com.almero.app.voicerecorder.activity;

import static com.almero.app.voicerecorder.Recordings.add;
import static com.almero.app.voicerecorder.Recordings.idle;
import static com.almero.app.voicerecorder.Recordings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.component.EditDualSliderComponent;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.AudioCodec;
import device.Device;

/** Trim: from the player's edit button to the saved cut, for each recorded format. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {

    /**
     * Set by each pressEdit, so tearDown can destroy whatever list the test left open.
     */
    private ActivityController<ListPlayerActivity> list;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // trim and the refusal test destroy the list themselves; the check keeps tearDown from
        // destroying it twice.
        if (list != null && !list.get().isDestroyed()) {
            list.pause().stop().destroy();
        }
        idle(1000);
    }

    /** Opens the list on the recording at position and presses the player's edit button. */
    private ListPlayerActivity pressEdit(int position) throws InterruptedException {
        list = Robolectric.buildActivity(ListPlayerActivity.class).setup();
        idle(500);
        ListPlayerActivity activity = list.get();
        ListView view = ((ListFragment) activity.getFragmentManager().findFragmentByTag("ListFragment")).getListView();
        shadowOf(view).performItemClick(position);
        idle(300);
        activity.findViewById(R.id.edit_button).performClick();
        // The file is loaded on a thread of its own.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // Sleeping gives the loader real time, and idling runs what it posted to the main
            // looper. The loop runs at most 100 rounds, about 2 s of sleep, and ends early once an
            // activity start is recorded; on a refusal nothing starts and the loop simply runs
            // out.
            Thread.sleep(20);
            idle(50);
        }
        return activity;
    }

    private static void draw(EditDualSliderComponent slider) {
        // Drawing runs the slider's own drawing outside a window; max(1, ...) keeps createBitmap
        // from failing on a zero width or height before layout.
        slider.draw(new Canvas(Bitmap.createBitmap(Math.max(1, slider.getWidth()), Math.max(1, slider.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Drags the slider handle that starts at fromX to toX. */
    private static void drag(EditDualSliderComponent slider, int fromX, int toX, int y) {
        long now = SystemClock.uptimeMillis();
        // Down lands 5 px inside the handle, one move carries it to toX and up releases it, 10 ms
        // apart and at the same y.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
        draw(slider);
    }

    /**
     * Trims the recording at position to about its middle and saves it the chosen way (0
     * overwrite, 1 new file); returns the length of the range chosen on the slider.
     */
    private int trim(int position, int way) throws Exception {
        Intent edit = shadowOf(pressEdit(position)).getNextStartedActivity();
        assertEquals(EditVoiceDataActivity.class.getName(), edit.getComponent().getClassName());
        // Built from the started intent, so the editor gets the same extras the player sent.
        ActivityController<EditVoiceDataActivity> editor = Robolectric.buildActivity(EditVoiceDataActivity.class, edit).setup();
        idle(500);
        EditVoiceDataActivity activity = editor.get();
        EditDualSliderComponent slider = activity.findViewById(R.id.slider);
        draw(slider);
        assertFalse(activity.findViewById(R.id.action_button_done).isEnabled());
        int y = slider.getHeight() / 2;
        int width = slider.getIndicatorRightX() - slider.getIndicatorLeftX();
        // The right handle goes first, so both targets still measure from the original left
        // handle. With handles at 40 and 680, width is 640: the right one moves from 685 to 520
        // and the left from 45 to 200, keeping the middle half.
        drag(slider, slider.getIndicatorRightX() + 5, slider.getIndicatorLeftX() + width * 3 / 4, y);
        drag(slider, slider.getIndicatorLeftX() + 5, slider.getIndicatorLeftX() + width / 4, y);
        assertTrue(activity.findViewById(R.id.action_button_done).isEnabled());
        int range = slider.getEndValue() - slider.getStartValue();
        // On a 4096 ms recording the middle half is about 2048 ms, so at least 1000 shows that
        // both drags took effect.
        assertTrue(range >= 1000);

        activity.findViewById(R.id.button_play).performClick();
        idle(300);
        // Playing the chosen range shows the play, pause and stop controls; stop ends the preview
        // before the save.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_pause_stop_layout).getVisibility());
        activity.findViewById(R.id.button_stop).performClick();
        idle(300);

        activity.findViewById(R.id.action_button_done).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A choice left in a cancelled dialog is gone: it reopens on overwrite, as it shows.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        activity.findViewById(R.id.action_button_done).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reopened dialog already marks overwrite, so only the new-file way needs a click.
        if (way != 0) {
            shadowOf(dialog).clickOnItem(way);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.edit_complete), ShadowToast.getTextOfLatestToast());
        // Both are destroyed here, so tearDown finds the list destroyed and skips it.
        editor.pause().stop().destroy();
        list.pause().stop().destroy();
        return range;
    }

    /**
     * Returns the cursor left on the first row with this title, or fails the test when there is
     * none.
     */
    private static Cursor row(String title) {
        Cursor c = rows();
        while (c.moveToNext()) {
            if (title.equals(c.getString(c.getColumnIndexOrThrow("title")))) {
                return c;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int duration(Cursor c) throws Exception {
        // Checks the row's duration against the decoded file and its _size against the file's
        // length, then returns the decoded duration.
        int duration = AudioCodec.durationMs(new File(c.getString(c.getColumnIndexOrThrow("_data"))));
        assertEquals(duration, c.getInt(c.getColumnIndexOrThrow("duration")));
        assertEquals(new File(c.getString(c.getColumnIndexOrThrow("_data"))).length(), c.getLong(c.getColumnIndexOrThrow("_size")));
        return duration;
    }

    private void trimEachWay(String name) throws Exception {
        String title = name.substring(0, name.lastIndexOf('.'));
        add(name, 4096);
        int whole = duration(row(title));
        // Position 0 is the only row; way 1 saves the cut beside it, under the title with _001
        // appended.
        int range = trim(0, 1);
        // Cuts fall on whole frames: 20 ms (AMR, QCP) or 64 ms (AAC).
        assertEquals(range, duration(row(title + "_001")), 128);
        // Saving as new leaves the original row and file at their full length.
        assertEquals(whole, duration(row(title)));

        // The new file is the newest row, so the original is now second.
        range = trim(1, 0);
        assertEquals(range, duration(row(title)), 128);
        // Overwriting adds no row: the original and the earlier cut are the only two.
        assertEquals(2, rows().getCount());
    }

    @Test
    public void trimAmr() throws Exception {
        trimEachWay("Voice_20261201_001.amr");
    }

    @Test
    public void trimQcp() throws Exception {
        trimEachWay("Voice_20261201_001.qcp");
    }

    @Test
    public void trimMpeg4() throws Exception {
        trimEachWay("Voice_20261201_001.m4a");
    }

    @Test
    public void sliderWithoutValuesShowsTheWholeRange() {
        // Null attributes and an exact 720 by 300 measure and layout let the slider draw without
        // an activity or a window.
        EditDualSliderComponent slider = new EditDualSliderComponent(RuntimeEnvironment.getApplication(), null);
        slider.setMaxValue(4000);
        slider.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 720, 300);
        List<String> texts = new ArrayList<>();
        // The canvas records every drawText string instead of drawing; when the 4000 ms label is
        // missing, the assertion message lists what was drawn.
        slider.draw(new Canvas(Bitmap.createBitmap(720, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertTrue(texts.toString(), texts.contains(VRUtil.durationToString(4000)));
    }

    @Test
    public void shortOrUnreadableRecordingsAreRefused() throws Exception {
        add("Voice_20261201_001.amr", 1000);
        // 1000 ms is refused with unable_edit, so no editor starts and pressEdit's wait runs out.
        ListPlayerActivity activity = pressEdit(0);
        assertEquals(activity.getString(R.string.unable_edit), ShadowToast.getTextOfLatestToast());
        list.pause().stop().destroy();

        // A row that claims an AMR of 3 s over a file no player can read.
        File junk = new File(Device.SDCARD, "voicerecorder/voicerec/Voice_20261202_001.amr");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[64]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Voice_20261202_001");
        values.put(MediaStore.Audio.Media.DATA, junk.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, 3000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/amr");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // Inserted with no size. The list shows the newest first, so pressEdit(0) opens this row
        // rather than the short one.
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        activity = pressEdit(0);
        idle(500);
        assertEquals(activity.getString(R.string.unable_edit_format), ShadowToast.getTextOfLatestToast());
        // The loading dialog may never have shown; if it did, it must be gone once the failure is
        // reported.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading != null && loading.isShowing());
    }
}
