package unnamed;

import zalledex.djnamemixer.joiner.AudioMergerActivity;

import java.util.Locale;

/**
 * Shows the join's progress on the main thread: the percent and the time reached, against the
 * total time. A line without a time (percent -1) changes nothing.
 */
public class ProgressUpdateRunnable implements Runnable {
    public final AudioMergerActivity activity;
    public final int percent;
    public final String currentDuration;

    public ProgressUpdateRunnable(AudioMergerActivity activity, int percent, String currentDuration) {
        this.activity = activity;
        this.percent = percent;
        this.currentDuration = currentDuration;
    }

    @Override
    public void run() {
        if (percent < 0) {
            return;
        }
        long seconds = activity.durationMs / 1000;
        activity.progressBar.setProgress(percent);
        activity.convertedTimeView.setText(percent + "%");
        activity.currentTimeView.setText(currentDuration);
        activity.totalTimeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
