/*
 * Keeps the music stream's volume equal to the seek bar's position. Each progress change, whether
 * from a drag or from code, is written straight to AudioManager, and touch start and stop do
 * nothing.
 */
package unnamed;

import android.media.AudioManager;
import android.widget.SeekBar;

import zalledex.djnamemixer.Activity.MainActivity;

/**
 * The mixer's volume bar: its position is the music stream's volume.
 */
public class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final AudioManager audioManager;

    public VolumeChangeListener(MainActivity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress goes through unchanged as the volume index, so the bar's range should match
        // the stream's volume range. Flags 0 asks for no system volume UI or sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
