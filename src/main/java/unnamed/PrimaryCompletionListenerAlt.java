package unnamed;

import android.media.MediaPlayer;

import zalledex.djnamemixer.Activity.MainActivity;

/**
 * Preview: track 1, the shorter, has ended, so the delay starts.
 */
public class PrimaryCompletionListenerAlt implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PrimaryCompletionListenerAlt(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.player3.start();
    }
}
