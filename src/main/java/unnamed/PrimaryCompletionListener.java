package unnamed;

import android.media.MediaPlayer;

import zalledex.djnamemixer.Activity.MainActivity;

/**
 * Preview: track 1, the longer, has ended, so the repeats of track 2 and the delay stop.
 */
public class PrimaryCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PrimaryCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.player2.stop();
        activity.player3.stop();
    }
}
