/*
 * Stand-in for the device's microphone codecs and media parser (there is no audio hardware under
 * Robolectric): writes real files of the formats the app records, as long as the time recorded,
 * and reads a file's duration back from its content. The sound itself is silence.
 */
package device;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.file.Files;

public final class AudioCodec {

    /** MediaRecorder.OutputFormat values the app uses. */
    public static final int FORMAT_MPEG_4 = 2;
    public static final int FORMAT_AMR_NB = 3;

    static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
    /** AMR-NB 12.2 kbit/s: header byte 0x3C, 32 bytes every 20 ms. */
    static final int AMR_FRAME = 32;
    /** QCELP full rate: 35 bytes every 20 ms after a 194-byte RIFF/QLCM header. */
    static final int QCP_HEADER = 194;
    static final int QCP_FRAME = 35;
    /** AAC-LC, 16 kHz mono: 1024 samples (64 ms) a frame. */
    static final int AAC_RATE = 16000;
    static final int AAC_FRAME_MS = 64;
    private static final byte[] AAC_SILENT_FRAME = {0x01, 0x18, 0x20, 0x07};

    private AudioCodec() {
    }

    /** Writes durationMs of silence to file in the given MediaRecorder output format. */
    public static void write(File file, int outputFormat, long durationMs) throws IOException {
        byte[] data;
        if (outputFormat == FORMAT_MPEG_4) {
            data = mp4(durationMs);
        } else if (outputFormat == FORMAT_AMR_NB) {
            data = amr(durationMs);
        } else { // 9, the vendor's QCP format
            data = qcp(durationMs);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    static byte[] amr(long durationMs) {
        int frames = (int) (durationMs / 20);
        ByteBuffer b = ByteBuffer.allocate(AMR_MAGIC.length + frames * AMR_FRAME);
        b.put(AMR_MAGIC);
        for (int i = 0; i < frames; i++) {
            b.put((byte) 0x3C);
            b.put(new byte[AMR_FRAME - 1]);
        }
        return b.array();
    }

    static byte[] qcp(long durationMs) {
        int frames = (int) (durationMs / 20);
        int body = frames * QCP_FRAME;
        ByteBuffer b = ByteBuffer.allocate(QCP_HEADER + body).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(QCP_HEADER - 8 + body).put("QLCM".getBytes());
        b.put("fmt ".getBytes()).putInt(150);
        b.position(170);
        b.put("vrat".getBytes()).putInt(8).putInt(0).putInt(frames);
        b.put("data".getBytes()).putInt(body);
        for (int i = 0; i < frames; i++) {
            b.put((byte) 4);
            b.position(b.position() + QCP_FRAME - 1);
        }
        return b.array();
    }

    static byte[] mp4(long durationMs) throws IOException {
        int frames = (int) (durationMs / AAC_FRAME_MS);
        int length = 7 + AAC_SILENT_FRAME.length;
        ByteBuffer adts = ByteBuffer.allocate(frames * length);
        for (int i = 0; i < frames; i++) {
            // ADTS header: MPEG-4, no CRC, AAC-LC, 16 kHz (index 8), mono, frame length, VBR.
            adts.put((byte) 0xFF).put((byte) 0xF1).put((byte) (0x40 | (8 << 2)))
                    .put((byte) (0x40 | (length >> 11))).put((byte) (length >> 3))
                    .put((byte) (((length & 7) << 5) | 0x1F)).put((byte) 0xFC);
            adts.put(AAC_SILENT_FRAME);
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.array())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
        return out.toByteArray();
    }

    /** The duration in ms that the file's content holds, or -1 when it is no file of ours. */
    public static int durationMs(File file) throws IOException {
        return durationMs(Files.readAllBytes(file.toPath()));
    }

    public static int durationMs(byte[] data) throws IOException {
        String magic = new String(data, 0, Math.min(12, data.length), "ISO-8859-1");
        if (magic.startsWith("#!AMR\n")) {
            return (data.length - AMR_MAGIC.length) / AMR_FRAME * 20;
        }
        if (magic.startsWith("RIFF") && magic.endsWith("QLCM")) {
            return (data.length - QCP_HEADER) / QCP_FRAME * 20;
        }
        if (magic.startsWith("ftyp", 4)) {
            IsoFile iso = new IsoFile(new MemoryDataSourceImpl(data));
            try {
                MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
                return (int) (mvhd.getDuration() * 1000 / mvhd.getTimescale());
            } finally {
                iso.close();
            }
        }
        return -1;
    }
}
