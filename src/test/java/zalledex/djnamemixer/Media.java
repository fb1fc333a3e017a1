package zalledex.djnamemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import zalledex.djnamemixer.Activity.MainActivity;
import unnamed.AudioSettings;
import unnamed.AudioUtils;
import unnamed.NotificationHelper;

/**
 * Real audio for the tests: files made and measured with ffmpeg, and the durations that a device
 * would read from them handed to Robolectric's media shadows.
 */
public final class Media {
    static final Map<String, Integer> DURATIONS = new HashMap<>();

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output.trim();
    }

    /** A steady tone of the given length, made with ffmpeg and registered. */
    public static String tone(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050",
                "-t", String.valueOf(seconds), "-ac", "1", file.getPath());
        register(file.getPath());
        return file.getPath();
    }

    public static int durationMs(String path) throws Exception {
        return (int) Math.round(1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", path)));
    }

    /** Tells the MediaMetadataRetriever shadow the file's real duration. */
    public static int register(String path) throws Exception {
        int ms = durationMs(path);
        registerAs(path, ms);
        return ms;
    }

    /** A duration that the media shadows report for the source. */
    public static void registerAs(String source, int ms) {
        DURATIONS.put(source, ms);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** The MediaPlayer shadow's durations: those registered, else those of the real files. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        try {
            Integer ms = DURATIONS.containsKey(path) || !new File(path).isFile() ? DURATIONS.get(path) : durationMs(path);
            return ms == null ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds: ffmpeg's threads post to it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The row view at the position, scrolled into place. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The shared state as a fresh start of the app has it. Each test has its own storage, which
     * paths kept in statics of an earlier test would miss.
     */
    public static void reset() throws Exception {
        DURATIONS.clear();
        NotificationHelper.instance = null;
        ShadowMediaPlayer.setMediaInfoProvider(Media::mediaInfo);
        Field providerPaths = FileProvider.class.getDeclaredField("sCache");
        providerPaths.setAccessible(true);
        ((Map<?, ?>) providerPaths.get(null)).clear();
        AudioUtils.outputDir = Environment.getExternalStorageDirectory() + "/Mp3 Joiner/";
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.music1Name = MainActivity.music2Name = null;
        MainActivity.delayPath = MainActivity.delayName = null;
        AudioSettings.echoInGain = AudioSettings.echoOutGain = "0.6";
        AudioSettings.echoDelay = "110";
        AudioSettings.echoDecay = "0.5";
        AudioSettings.selectedRingtone = AudioSettings.selectedDelayIndex = 0;
    }
}
