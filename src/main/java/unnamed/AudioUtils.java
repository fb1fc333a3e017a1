package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AudioUtils {
    /**
     * The joiner's output folder, the one that the album's Mp3Joiner page lists.
     */
    public static String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mp3 Joiner/";
    /**
     * Characters that a file name may not hold.
     */
    public static String[] invalidChars = {"/", "\\", ":", "*", "?", "\"", "<", ">", "|"};

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * A time of day in the pattern, read as milliseconds since midnight UTC, e.g. "mm:ss" and
     * "01:02" give 62000. A text that does not fit the pattern gives 0.
     */
    public static long parseTime(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The extension with its dot, e.g. ".mp3", or "" when the name has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? "" : fileName.substring(dot);
    }
}
