package unnamed;

/**
 * Receives each line that ffmpeg prints while it joins.
 */
public interface MergeListener {
    void onProgress(String line);
}
