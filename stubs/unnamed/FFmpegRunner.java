package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the FFmpeg-for-Android library (not served by any registry): instead of a
 * bundled binary it runs the machine's own ffmpeg program (Debian's package) with the given
 * arguments on a background thread, and reports to the callback on the main thread.
 */
public class FFmpegRunner {
    private static FFmpegRunner instance;

    public static synchronized FFmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegRunner();
        }
        return instance;
    }

    /**
     * True when an ffmpeg program can be run from the PATH.
     */
    public boolean isSupported() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs ffmpeg with args. A device gives the program no input, so -nostdin keeps it from
     * waiting on one.
     */
    public void execute(final String[] args, final FfmpegCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        new Thread(() -> {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
            command.addAll(Arrays.asList(args));
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String message = line;
                    main.post(() -> callback.onProgress(message));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
                success = false;
            }
            final boolean succeeded = success;
            main.post(() -> {
                if (succeeded) {
                    callback.onSuccess(output.toString());
                } else {
                    callback.onFailure(output.toString());
                }
                callback.onFinish();
            });
        }).start();
    }
}
