/*
 * Forwards each output line of the join, unchanged, to AudioMergerActivity.parseProgress together
 * with the activity it was built for.
 */
package unnamed;

import zalledex.djnamemixer.joiner.AudioMergerActivity;

public class MergeProgressListener implements MergeListener {
    public final AudioMergerActivity activity;

    public MergeProgressListener(AudioMergerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(String line) {
        AudioMergerActivity.parseProgress(activity, line);
    }
}
