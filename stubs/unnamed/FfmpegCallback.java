package unnamed;

/**
 * Stand-in for the FFmpeg-for-Android library's response handler (the library is not served by
 * any registry). FFmpegRunner calls these on the main thread: onStart, onProgress for each line
 * that ffmpeg prints, onSuccess or onFailure with the whole output, and last onFinish.
 */
public abstract class FfmpegCallback {
    public abstract void onStart();

    public abstract void onProgress(String message);

    public abstract void onSuccess(String message);

    public abstract void onFailure(String message);

    public abstract void onFinish();
}
