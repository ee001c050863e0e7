/*
 * Checks the AMR, QCP and AAC edit units against silent files written by AudioCodec, by byte
 * length, header fields and the duration read back from the content. record replays a paused
 * recording: the first segment is saved with saveTempFile, each later segment is written to the
 * same temporary path and merged, and saveOutputFileForPause writes the joined result. The cut
 * tests pass a millisecond range to editVoiceFile and check that the returned bytes hold exactly
 * that span.
 */
package com.almero.app.voicerecorder.editUnits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.AudioCodec;

/** Pause joins (as RecorderUnit drives them) and range cuts (as EditVoiceDataActivity does). */
@RunWith(RobolectricTestRunner.class)
public class EditUnitsTest {

    /**
     * Output format numbers as AudioCodec reads them: 2 gives MP4, 3 gives AMR, and 9 falls
     * through to QCP.
     */
    private static final int AMR = 3, QCP = 9, MP4 = 2;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File segment(int format, long ms) throws IOException {
        // Every segment goes to the same temp.temp path, overwriting the previous one, which is
        // what record relies on when it hands the unit the same File again.
        File file = new File(dir.getRoot(), "temp.temp");
        AudioCodec.write(file, format, ms);
        return file;
    }

    /** First pause: saveTempFile; later pauses: merge; finish: saveOutputFileForPause. */
    private File record(int format, long... segments) throws IOException {
        File file = segment(format, segments[0]);
        // Any format other than AMR or QCP gets the AAC unit.
        EditUnit unit = format == AMR ? new EditAMRUnit(file, 0)
                : format == QCP ? new EditQCPUnit(file, 0) : new EditAACUnit(file, 0);
        unit.saveTempFile();
        for (int i = 1; i < segments.length; i++) {
            file.delete();
            segment(format, segments[i]);
            unit.setChangeFile(file, 0);
            // Merging is called through the concrete class of the unit.
            if (unit instanceof EditAMRUnit) ((EditAMRUnit) unit).mergeVoiceFileForPause();
            if (unit instanceof EditQCPUnit) ((EditQCPUnit) unit).mergeVoiceFileForPause();
            if (unit instanceof EditAACUnit) ((EditAACUnit) unit).mergeVoiceFileForPause();
        }
        // The file is deleted before the final save and read back afterwards, so the tests see
        // what saveOutputFileForPause writes at that path.
        file.delete();
        assertTrue(unit.saveOutputFileForPause());
        return file;
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static int leInt(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static void assertQcpHeader(byte[] data) {
        // The body is everything after the 194-byte header; for 100 frames it is 3500 bytes, the
        // RIFF size is 3686 and the frame count at offset 182 is 100, matching AudioCodec's
        // layout.
        int body = data.length - 194;
        assertEquals(body + 186, leInt(data, 4));
        assertEquals(body / 35, leInt(data, 182));
        assertEquals(body, leInt(data, 190));
    }

    @Test
    public void amrPausedSegmentsJoinUnderOneHeader() throws IOException {
        File file = record(AMR, 1000, 600, 400);
        byte[] data = Files.readAllBytes(file.toPath());
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(data, 6));
        // 1000 + 600 + 400 ms is 50 + 30 + 20 frames of 20 ms, so 100 frames of 32 bytes follow
        // the 6-byte magic, 3206 bytes in all.
        assertEquals(6 + 100 * 32, data.length);
        assertEquals(2000, AudioCodec.durationMs(file));
    }

    @Test
    public void amrCutKeepsWholeFramesOfTheRange() throws IOException {
        File file = segment(AMR, 3000);
        // The range 1000 to 2500 ms is 1500 ms, or 75 whole frames, and the first frame's header
        // byte 0x3C must come right after the magic.
        byte[] cut = new EditAMRUnit(file, 3000).editVoiceFile(1000, 2500);
        write(file, cut);
        assertEquals(6 + 75 * 32, cut.length);
        assertEquals(0x3C, cut[6]);
        assertEquals(1500, AudioCodec.durationMs(file));
    }

    @Test
    public void qcpJoinRewritesTheHeaderSizes() throws IOException {
        File file = record(QCP, 1000, 1000);
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals(194 + 100 * 35, data.length);
        assertQcpHeader(data);
        assertEquals(2000, AudioCodec.durationMs(file));
    }

    @Test
    public void qcpCutHeaderDescribesTheCutBody() throws IOException {
        File file = segment(QCP, 2000);
        byte[] cut = new EditQCPUnit(file, 2000).editVoiceFile(500, 1500);
        // 500 to 1500 ms is 1000 ms, 50 frames of 35 bytes, and the header must be rewritten for
        // that smaller body.
        assertEquals(194 + 50 * 35, cut.length);
        assertQcpHeader(cut);
    }

    @Test
    public void mp4PausedSegmentsAreRemuxedIntoOneMovie() throws IOException {
        // Each length is a whole number of 64 ms AAC frames (20, 10 and 10), so the joined
        // duration comes out at exactly 2560 ms.
        File file = record(MP4, 1280, 640, 640);
        assertEquals(2560, AudioCodec.durationMs(file));
        // What the join writes can be joined again by the same unit.
        File again = record(MP4, 640, 640);
        assertEquals(1280, AudioCodec.durationMs(again));
    }

    @Test
    public void mp4CutKeepsTheRangeAndSavesAPlayableFile() throws IOException {
        File file = segment(MP4, 3200);
        EditAACUnit unit = new EditAACUnit(file);
        // 640 to 1920 ms is 1280 ms, 20 frames; saveEdit must write the same bytes that
        // editVoiceFile returned.
        byte[] cut = unit.editVoiceFile(640, 1920);
        File out = new File(dir.getRoot(), "cut.m4a");
        assertTrue(unit.saveEdit(out));
        assertArrayEquals(cut, Files.readAllBytes(out.toPath()));
        assertEquals(1280, AudioCodec.durationMs(out));
        // The cut is an MP4 the unit reads again.
        assertEquals(640, AudioCodec.durationMs(writeCut(new EditAACUnit(out).editVoiceFile(0, 640))));
    }

    private File writeCut(byte[] data) throws IOException {
        File file = new File(dir.getRoot(), "again.m4a");
        write(file, data);
        return file;
    }
}
