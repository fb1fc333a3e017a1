package unnamed;

import android.media.MediaPlayer;

import zalledex.djnamemixer.Activity.MainActivity;

/**
 * Preview: the delay has ended, so track 1, the shorter, starts again.
 */
public class TertiaryCompletionListenerAlt implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public TertiaryCompletionListenerAlt(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.player1.start();
    }
}
