package unnamed;

import android.content.Intent;
import android.widget.Toast;

import zalledex.djnamemixer.Activity.MyAlbumActivity;
import zalledex.djnamemixer.R;
import zalledex.djnamemixer.joiner.AudioMergerActivity;

import java.io.File;

/**
 * Ends the join screen on the main thread. A joined file is scanned, announced in a notification
 * and shown in the album; a failed join is told to the user.
 */
public class MergeFinishedRunnable implements Runnable {
    public final AudioMergerActivity activity;
    public final boolean success;

    public MergeFinishedRunnable(AudioMergerActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            AudioMergerActivity.notifyOutput(activity);
            Intent album = new Intent(activity, MyAlbumActivity.class);
            activity.notifier.showNotification(activity.getString(R.string.merge_success_notif), new File(activity.outputPath).getName(), activity.getString(R.string.click_here), album);
            activity.startActivity(album);
        } else {
            Toast.makeText(activity, R.string.merge_failed, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
