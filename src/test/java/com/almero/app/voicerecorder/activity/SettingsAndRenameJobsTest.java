/*
 * Drives the settings, recorder, list and rename screens under Robolectric against the simulated
 * device that Device.setUp prepares before each test, and judges results by files on disk, rows of
 * the media table and the latest toast. recordOne is the shared probe: it records a short clip in
 * a fresh RecorderActivity and returns the file named by the newest row. Storage and naming
 * settings are therefore checked only after the settings activity is destroyed, by where and under
 * what name the next recording lands. Steps are separated by idle calls so the work each tap
 * starts has run before the next assertion.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.fragments.VREditTextPreference;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;

/** Settings and rename. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRenameJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with an emptied storage folder, a newly
        // created media provider and a freshly bound VRService.
        Device.setUp();
    }

    /**
     * Looks up the PreferenceFragment that the activity places at the content root; each new
     * controller has its own fragment, so this is called again after a rebuild.
     */
    private static PreferenceFragment settings(ActivityController<SettingsActivity> controller) {
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Records 1.5 s of normal quality from the recorder screen; returns the saved file. */
    private static File recordOne() {
        // A new recorder screen per call, so it reads the storage and name settings as they stand
        // at that moment.
        ActivityController<RecorderActivity> recorder = Robolectric.buildActivity(RecorderActivity.class).setup();
        idle(500);
        recorder.get().findViewById(R.id.soundquality_normal).performClick();
        idle(300);
        recorder.get().findViewById(R.id.button_rec).performClick();
        // Recording runs for 1500 ms between the record and stop taps, giving the clip its 1.5 s
        // length.
        idle(1500);
        recorder.get().findViewById(R.id.button_stop).performClick();
        idle(300);
        // The recorder is torn down before its row is read, so everything it does on stop and
        // destroy has run first.
        recorder.pause().stop().destroy();
        idle(1000);
        // The path comes from the _data column of the cursor's last row, so this counts on the
        // newest recording being listed last.
        Cursor c = rows();
        c.moveToLast();
        return new File(c.getString(c.getColumnIndexOrThrow("_data")));
    }

    private static String today() {
        // Gives today's date as eight digits in yyyyMMdd form, the middle part of default
        // recording names, in the JVM's default time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void storageLocationOffersTheCardWhileItIsMounted() {
        // Part one selects the card and expects the next recording there; part two ejects the card
        // and expects the setting to fall back to internal storage.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle(300);
        ListPreference storage = (ListPreference) settings(controller).findPreference("storage_location");
        // The preference is enabled and offers two entries only while the second card is reported
        // mounted at set-up.
        assertTrue(storage.isEnabled());
        assertEquals(2, storage.getEntries().length);
        storage.performClick(settings(controller).getPreferenceScreen());
        // A tap on the "SD card" row; the dialog then closes on the next frame, which the
        // Robolectric window never draws, so the test closes it.
        ListView rows = ((AlertDialog) storage.getDialog()).getListView();
        // Row 1 is the second entry, whose stored value is "1", as the assertion below checks.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        storage.getDialog().dismiss();
        idle(300);
        assertEquals("1", storage.getValue());
        controller.pause().stop().destroy();
        // A recording made with value "1" must land under the card's data path.
        assertTrue(recordOne().getPath().startsWith(VRConst.mDataPath2));

        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle(300);
        storage = (ListPreference) settings(controller).findPreference("storage_location");
        // The card is first marked removed and only then is the eject broadcast sent, so whatever
        // the screen checks on receiving it already sees the card gone.
        ShadowEnvironment.setExternalStorageState(new File(VRConst.mExternalSDCardPath), Environment.MEDIA_REMOVED);
        controller.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File(VRConst.mExternalSDCardPath))));
        idle(300);
        // After the eject the preference is disabled and reset to "0", and the next recording goes
        // to the internal data path.
        assertFalse(storage.isEnabled());
        assertEquals("0", storage.getValue());
        controller.pause().stop().destroy();
        assertTrue(recordOne().getPath().startsWith(VRConst.mDataPath1));
    }

    @Test
    public void defaultNameFiltersAndNamesTheNextRecording() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle(300);
        PreferenceFragment fragment = settings(controller);
        VREditTextPreference name = (VREditTextPreference) fragment.findPreference("default_name");
        name.performClick(fragment.getPreferenceScreen());
        idle(300);
        EditText field = name.getSkyEditText();
        // The dialog opens showing the current default name, Voice.
        assertEquals("Voice", field.getText().toString());
        Button save = ((AlertDialog) name.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // Save starts disabled while the field holds the current name and becomes enabled once the
        // text is Memo.
        assertFalse(save.isEnabled());

        // The appended character is a surrogate pair, so the filter must strip both halves and
        // show the invalid_imoji toast.
        field.setText("Memo\uD83D\uDE00");
        assertEquals(controller.get().getString(R.string.invalid_imoji), ShadowToast.getTextOfLatestToast());
        assertFalse(field.getText().toString().contains("\uD83D\uDE00"));
        // A slash is removed with a different toast, invalid_fillename_title, because a name
        // containing it cannot be a file name.
        field.setText("Me/mo");
        assertEquals(controller.get().getString(R.string.invalid_fillename_title), ShadowToast.getTextOfLatestToast());
        assertFalse(field.getText().toString().contains("/"));
        field.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        // The 26 letters are cut to 20, the field's length limit.
        assertEquals(20, field.getText().length());
        field.setText("Memo");
        assertTrue(save.isEnabled());
        save.performClick();
        idle(300);
        // Saving stores the name where VRUtil.getDefaultName reads it and also updates the
        // preference's summary.
        assertEquals("Memo", VRUtil.getDefaultName(controller.get()));
        assertEquals("Memo", name.getSummary().toString());
        controller.pause().stop().destroy();

        // The first recording on the emptied storage is named as prefix, date and the counter 001.
        assertEquals("Memo_" + today() + "_001.amr", recordOne().getName());
    }

    @Test
    public void renameRefusesBadNamesAndRenamesFileAndRow() throws Exception {
        // Two 2000 ms rows are added so that a rename can collide with an existing name.
        add("Voice_20261201_001.amr", 2000);
        add("Voice_20261202_001.amr", 2000);
        ActivityController<ListPlayerActivity> list = Robolectric.buildActivity(ListPlayerActivity.class).setup();
        idle(500);
        // The dialog below prefills the first-added file's name, so the list puts the second-added
        // file at index 0 and this one at index 1.
        String path = VRUtil.mVoiceItemPath[1];
        // RenameActivity takes the list index and path from its extras and shows its dialog while
        // being set up, so the latest dialog is the rename dialog.
        ActivityController<RenameActivity> controller = Robolectric.buildActivity(RenameActivity.class,
                new Intent().putExtra("FILEINDEX", 1).putExtra("FILEPATH", path)).setup();
        idle(300);
        RenameActivity activity = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.input_rename);
        // The field shows the file name without its .amr extension.
        assertEquals("Voice_20261201_001", field.getText().toString());

        field.setText("Memo\uD83D\uDE00");
        assertEquals(activity.getString(R.string.invalid_imoji), ShadowToast.getTextOfLatestToast());
        field.setText("Me*mo");
        // The asterisk is stripped from the field.
        assertFalse(field.getText().toString().contains("*"));

        // The other recording's name is refused with the same_file toast, and the original file is
        // left in place.
        field.setText("Voice_20261202_001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(activity.getString(R.string.same_file), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).exists());

        // A folder in the way: the file can't take the name, so neither does its row.
        assertTrue(new File(new File(path).getParent(), "Blocked.amr").mkdir());
        // The rename to Blocked fails on the file system, so the rename_failed toast appears, and
        // both the file and the list's stored path stay unchanged.
        field.setText("Blocked");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(activity.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).exists());
        assertEquals(path, VRUtil.mVoiceItemPath[1]);

        // A free name moves the file to Interview.amr in the same folder, and the first row's
        // title and _data must follow it.
        field.setText("Interview");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(activity.getString(R.string.renamed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        File renamed = new File(new File(path).getParent(), "Interview.amr");
        assertTrue(renamed.exists());
        Cursor c = rows();
        c.moveToFirst();
        assertEquals("Interview", c.getString(c.getColumnIndexOrThrow("title")));
        assertEquals(renamed.getAbsolutePath(), c.getString(c.getColumnIndexOrThrow("_data")));
        // The list screen is closed before the app's own move is checked.
        list.pause().stop().destroy();

        // The app's move keeps a recording a file, in a folder made for it.
        File moved = new File(renamed.getParent(), "old/Interview.amr");
        // The old subfolder does not exist beforehand, so this move succeeds only if the folder is
        // made on the way.
        assertTrue(VRUtil.rename(renamed, moved));
        assertTrue(moved.isFile());
    }
}
