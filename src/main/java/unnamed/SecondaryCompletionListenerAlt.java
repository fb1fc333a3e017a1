package unnamed;

import android.media.MediaPlayer;

import zalledex.djnamemixer.Activity.MainActivity;

/**
 * Preview: track 2, the longer, has ended, so the repeats of track 1 and the delay stop.
 */
public class SecondaryCompletionListenerAlt implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public SecondaryCompletionListenerAlt(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.player1.stop();
        activity.player3.stop();
    }
}
