/*
 * Joins the songs sent in the launching intent and shows the join's progress. onCreate reads the
 * JSON item list, output path, total duration and input paths from the intent, starts MyService
 * with that same intent and runs MergeRunnable on its own thread. The static helpers let the
 * runnable and listener classes read the paths, set the running flag and the Process, publish
 * progress and report the end, with UI work posted through runOnUiThread. Cancel and onDestroy
 * both interrupt the thread, destroy the Process and delete the partial output.
 */
package zalledex.djnamemixer.joiner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalledex.djnamemixer.R;

import com.google.gson.Gson;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Pattern;

import unnamed.AudioUtils;
import unnamed.FileUtils;
import unnamed.MergeFinishedRunnable;
import unnamed.MergeItem;
import unnamed.MergeListener;
import unnamed.MergeProgressListener;
import unnamed.MergeRunnable;
import unnamed.NotificationHelper;
import unnamed.ProgressUpdateRunnable;

public class AudioMergerActivity extends AppCompatActivity implements View.OnClickListener {
    public PowerManager.WakeLock wakeLock;
    /**
     * Set through setRunning by the helper classes; onDestroy and onBackPressed act on it.
     */
    public boolean running;
    public RelativeLayout progressContent;
    public RelativeLayout cancelButton;
    public NotificationHelper notifier;
    public RoundedHorizontalProgressBar progressBar;
    public ArrayList<String> inputPaths;
    public String outputPath;
    public Thread mergeThread;
    /**
     * The external process doing the join, set through setProcess so that Cancel and onDestroy can
     * destroy it.
     */
    public Process ffmpegProcess;
    public TextView totalTimeView;
    public TextView currentTimeView;
    public TextView convertedTimeView;
    /**
     * Total length from the intent's "duration" extra; parseProgress divides the elapsed time by
     * it.
     */
    public long durationMs = 0;
    public MergeListener listener = new MergeProgressListener(this);

    public final void stopMediaService() {
        stopService(new Intent(this, MyService.class));
    }

    /**
     * Posts to the UI thread, so it can be called from the merge thread.
     */
    public final void updateProgress(String currentDuration, int percent) {
        runOnUiThread(new ProgressUpdateRunnable(this, percent, currentDuration));
    }

    /**
     * super is never called, so Back never closes this screen; during a join it only clears all
     * notifications.
     */
    public void onBackPressed() {
        if (this.running && !(this.notifier == null || this.notifier.notificationManager == null)) {
            this.notifier.notificationManager.cancelAll();
        }
    }

    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // The stop order is: interrupt the thread, kill the process, delete the partial
            // output, then notify with an intent back to the song list and close.
            if (this.mergeThread != null && this.mergeThread.isAlive()) {
                this.mergeThread.interrupt();
            }
            if (this.ffmpegProcess != null) {
                this.ffmpegProcess.destroy();
            }
            FileUtils.delete(this.outputPath);
            this.notifier.showNotification(getString(R.string.merge_process_cancelled_notif), getString(R.string.merge_process_cancelled_notif), getString(R.string.click_here), new Intent(this, AudioFetcherActivity.class));
            finish();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audiomergeractivity);
        this.cancelButton = (RelativeLayout) findViewById(R.id.btn_cancel);
        this.progressBar = (RoundedHorizontalProgressBar) findViewById(R.id.progress_bar);
        this.progressContent = (RelativeLayout) findViewById(R.id.progress_content);
        this.convertedTimeView = (TextView) findViewById(R.id.time_converted);
        this.totalTimeView = (TextView) findViewById(R.id.total_time);
        this.currentTimeView = (TextView) findViewById(R.id.tv_convert_current);
        this.cancelButton.setOnClickListener(this);
        if (NotificationHelper.instance == null) {
            NotificationHelper.instance = new NotificationHelper(this);
        }
        this.notifier = NotificationHelper.instance;
        // onPause releases it if it is held.
        this.wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("data");
        // finish() does not end onCreate, so an empty extra still reaches fromJson, and its null
        // result returns below.
        if (TextUtils.isEmpty(stringExtra)) {
            finish();
        }
        MergeItem[] items = (MergeItem[]) new Gson().fromJson(stringExtra, MergeItem[].class);
        if (items == null || items.length <= 0) {
            finish();
            return;
        }
        ArrayList<MergeItem> itemList = new ArrayList<>(Arrays.asList(items));
        this.outputPath = intent.getStringExtra("out");
        durationMs = intent.getLongExtra("duration",0);
        this.inputPaths = intent.getStringArrayListExtra("paths");
        Log.i("OUTpath",outputPath);
        Intent myIntent = getIntent();
        // The same intent, extras included, goes to MyService, which keeps it so it can delete the
        // "out" file if the task is removed.
        myIntent.setClass(AudioMergerActivity.this, MyService.class);
        startService(myIntent);

        // mergeRunnable is a field initializer, so it is already built when onCreate runs.
        this.mergeThread = new Thread(mergeRunnable);
        mergeThread.start();
    }
    public void onDestroy() {
        super.onDestroy();
        stopMediaService();
        // A join still running when the screen goes is stopped as Cancel stops it, and its part
        // deleted, so a recreated screen's join is the only one on that output.
        if (this.running) {
            this.mergeThread.interrupt();
            if (this.ffmpegProcess != null) {
                this.ffmpegProcess.destroy();
            }
            FileUtils.delete(this.outputPath);
        }
    }
    public void onPause() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        super.onPause();
    }
    public static boolean setRunning(AudioMergerActivity audioMergerActivity, boolean z) {
        audioMergerActivity.running = z;
        return z;
    }

    /**
     * Stops MyService, then posts MergeFinishedRunnable with the result flag to the UI thread.
     */
    public static void onMergeFinished(AudioMergerActivity audioMergerActivity, boolean z) {
        audioMergerActivity.stopMediaService();
        audioMergerActivity.runOnUiThread(new MergeFinishedRunnable(audioMergerActivity, z));
    }

    public static void publishProgress(AudioMergerActivity audioMergerActivity, String str, int i) {
        audioMergerActivity.updateProgress(str, i);
    }

    public static Process setProcess(AudioMergerActivity audioMergerActivity, Process process) {
        audioMergerActivity.ffmpegProcess = process;
        return process;
    }

    public static boolean isRunning(AudioMergerActivity audioMergerActivity) {
        return audioMergerActivity.running;
    }

    public static ArrayList getInputPaths(AudioMergerActivity audioMergerActivity) {
        return audioMergerActivity.inputPaths;
    }

    public static String getOutputPath(AudioMergerActivity audioMergerActivity) {
        return audioMergerActivity.outputPath;
    }

    public static void notifyOutput(AudioMergerActivity audioMergerActivity) {
        AudioUtils.scanFile(audioMergerActivity, audioMergerActivity.outputPath);
    }

    public static MergeListener getListener(AudioMergerActivity audioMergerActivity) {
        return audioMergerActivity.listener;
    }
    public Runnable mergeRunnable = new MergeRunnable(this);

    /**
     * Reads progress from one line of process output. The text after "time=" up to the next space
     * is parsed with the pattern HH:mm:ss.SS and divided by durationMs, so both must be in the
     * same unit. If parseTime gives 90000 for the line and durationMs is 180000, the percent is
     * 50.
     */
    public static void parseProgress(AudioMergerActivity audioMergerActivity, String str) {
        int percent;
        double duration = (double) audioMergerActivity.durationMs;
        String time = null;
        String match = new Scanner(str).findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
        // A line with no time field reports -1 and a null time.
        if (match != null) {
            time = match.trim().replace(" ", "");
            double elapsed = (double) AudioUtils.parseTime("HH:mm:ss.SS", time);
            double ratio = elapsed / duration;
            double elapsedLogged = (double) AudioUtils.parseTime("HH:mm:ss.SS", time);
            StringBuilder sb = new StringBuilder();
            sb.append(elapsedLogged);
            sb.append(", ");
            sb.append(ratio * 100.0d);
            Log.i("progress",sb.toString());
            // The cast truncates, and values of 100 or more are capped at 100. With a zero
            // durationMs, a positive time divides to infinity, which casts to Integer.MAX_VALUE
            // and so also shows 100.
            int roundedPercent = (int) (ratio * 100.0d);
            if (roundedPercent >= 100) {
                roundedPercent = 100;
            }
            percent = roundedPercent;
        } else {
            percent = -1;
        }
        audioMergerActivity.updateProgress(time, percent);
    }
}
