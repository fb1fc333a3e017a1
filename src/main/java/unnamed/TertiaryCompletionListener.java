package unnamed;

import android.media.MediaPlayer;

import zalledex.djnamemixer.Activity.MainActivity;

/**
 * Preview: the delay has ended, so track 2, the shorter, starts again.
 */
public class TertiaryCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public TertiaryCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.player2.start();
    }
}
