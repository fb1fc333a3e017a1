/*
 * Builds and runs up to two ffmpeg passes that join the two tracks chosen in MainActivity into one
 * mp3 in the app's Merged folder, all started from the constructor. When trackCount exceeds 1, a
 * concat pass first writes one track repeated trackCount times, each copy followed by the delay
 * file, to tempPath in .MidFolder. Its MergeCallback then starts MixTask, which mixes that file
 * with the other track into outputPath. With trackCount 1 only the mix of the two raw tracks runs.
 * The constructor, both tasks and the callback share the fields, and the last onFinish clears
 * MainActivity's selection and opens MyAlbumActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import zalledex.djnamemixer.Activity.MainActivity;
import zalledex.djnamemixer.Activity.MyAlbumActivity;
import zalledex.djnamemixer.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

public class AudioMerger {
    /**
     * Concat result written into .MidFolder. MixTask takes it as one mix input when filterReady is
     * set.
     */
    public String tempPath;
    public File midFolder;
    public Context context;
    /**
     * Full path of the final mp3: the constructor's name argument plus .mp3, inside the Merged
     * folder.
     */
    public String outputPath;
    public FFmpegRunner ffmpeg;
    public MaterialDialog progressDialog;
    /**
     * True repeats music1Path and times progress by music2Path. False does the reverse.
     */
    public boolean singleInput;
    /**
     * Complete concat command, built in the constructor and run only by ConcatTask.
     */
    public ArrayList<String> ffmpegArgs = new ArrayList<>();
    public boolean filterReady = false;
    /**
     * Also marks the phase: above 1 means the concat pass is still to run. onFinish drops it to 1
     * before the mix starts.
     */
    public int trackCount;
    /**
     * Length in milliseconds of the track that is not repeated. It is the divisor for every
     * progress percentage.
     */
    public int durationMs;
    /**
     * Set by onFailure and checked in onFinish, so a failed pass stops the chain.
     */
    public boolean failed = false;

    /**
     * Creating an AudioMerger starts the job at once, because the constructor does all the work.
     * MainActivity's static paths and its instance must already be set.
     */
    @SuppressLint("WrongConstant")
    public AudioMerger(Context context, int trackCount, boolean singleInput, String outputPath) {
        this.context = context;
        this.trackCount = trackCount;
        this.singleInput = singleInput;
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        // The output folder must exist before ffmpeg writes outputPath into it.
        if (!root.exists()) {
            root.mkdirs();
        }

        midFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists())
            midFolder.mkdirs();

        // Empties .MidFolder of earlier temp files, so it holds only what this run writes.
        if (midFolder != null) {
            if (midFolder.exists() && midFolder.isDirectory()) {
                for (String file : midFolder.list()) {
                    new File(midFolder, file).delete();
                }
            }
        }

        this.outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" + outputPath + ".mp3";
        // The millisecond timestamp gives each run a new temp file name.
        tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/silenceMerged" + System.currentTimeMillis() + ".mp3";

        // Without ffmpeg support the field stays null and a toast is shown. The check below then
        // skips everything.
        if (FFmpegRunner.getInstance(context).isSupported()) {
            ffmpeg = FFmpegRunner.getInstance(context);
        } else {
            Toast.makeText(context, context.getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        String silenceFile = MainActivity.delayPath;
        // Nothing is built or started while no delay file is set, or without ffmpeg.
        if (silenceFile != null && ffmpeg != null) {

            Collection<String> strings = new ArrayList<>();
            String textQuery;
            if (singleInput) {
                strings.add("-i");
                strings.add(MainActivity.music1Path);
                strings.add("-i");
                strings.add(silenceFile);
                // The timing track is the one that is not repeated, here music2Path. Its length
                // later scales progress.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.music2Path));
                durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                textQuery = "[0:0][1:0]";
            } else {
                strings.add("-i");
                strings.add(MainActivity.music2Path);
                strings.add("-i");
                strings.add(silenceFile);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.music1Path));
                durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                textQuery = "[0:0][1:0]";
            }
            // The first pair takes input indices 0 and 1, so the next pair starts at 2.
            int id = 2;
            // Input indices follow the order of the -i pairs. Example, not single input with
            // trackCount 3: inputs 0 to 5 alternate music2 and silence, giving "[0:0]" through
            // "[5:0]" and concat n=6. A single input alternates music1 and silence the same way.
            for (int i = 1; i < trackCount; i++) {
                if (singleInput) {
                    strings.add("-i");
                    strings.add(MainActivity.music1Path);
                    strings.add("-i");
                    strings.add(silenceFile);
                    textQuery = textQuery + ("[" + id + ":0][" + (id + 1) + ":0]");
                    id += 2;
                } else {
                    strings.add("-i");
                    strings.add(MainActivity.music2Path);
                    strings.add("-i");
                    strings.add(silenceFile);

                    textQuery = textQuery + ("[" + id + ":0][" + (id + 1) + ":0]");
                    id += 2;
                }
            }
            if (singleInput) {

                ffmpegArgs.addAll(strings);
                ffmpegArgs.add("-filter_complex");
                // Each repeat gives two segments, the track and then the silence. Example,
                // trackCount 2: the filter is [0:0][1:0][2:0][3:0]concat=n=4:v=0:a=1[out], audio
                // only, and -map [out] writes that stream to tempPath.
                ffmpegArgs.add(textQuery + "concat=n=" + (trackCount * 2) + ":v=0:a=1[out]");
                ffmpegArgs.add("-map");
                ffmpegArgs.add("[out]");
                ffmpegArgs.add(tempPath);
                // Tells MixTask to use tempPath in place of the repeated track. With trackCount 1
                // the concat command is built but never run.
                filterReady = trackCount > 1;
            } else {

                ffmpegArgs.addAll(strings);
                ffmpegArgs.add("-filter_complex");
                ffmpegArgs.add(textQuery + "concat=n=" + (trackCount * 2) + ":v=0:a=1[out]");
                ffmpegArgs.add("-map");
                ffmpegArgs.add("[out]");
                ffmpegArgs.add(tempPath);
                filterReady = trackCount > 1;
            }

            // One dialog, built on MainActivity.instance, serves both passes. Each task changes
            // only its text before showing it.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.instance);
            builder.content("Generating Audio");
            // Determinate progress from 0 to 100, dialog not cancelable
            builder.cancelable(false);
            builder.progress(false, 100, false);
            progressDialog = builder.build();
            // More than one repeat needs the concat pass first. Its callback starts the mix later.
            if (trackCount > 1) {
                new ConcatTask().execute("");
            } else {
                new MixTask().execute("");
            }
        }
    }

    /**
     * Final pass: mixes two inputs into outputPath with a new MergeCallback. That callback reaches
     * the finishing branch because trackCount is 1 by then.
     */
    @SuppressLint("StaticFieldLeak")
    private class MixTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Saving File");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String sound1 = MainActivity.music1Path, sound2 = MainActivity.music2Path;
            // Example, singleInput with trackCount 3: the mix takes tempPath (music1 three times,
            // each copy with a delay) and music2Path. Without singleInput it takes music1Path and
            // tempPath.
            if (singleInput && filterReady) {
                sound1 = tempPath;

            } else if (!singleInput && filterReady) {
                sound1 = MainActivity.music1Path;
                sound2 = tempPath;
            }
            // duration=shortest ends the mix when the shorter input ends, and volume=4 raises the
            // mixed level four times.
            ffmpeg.execute(new String[]{"-i", sound1, "-i", sound2,
                    "-filter_complex", "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4", outputPath}, new MergeCallback());
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * First pass when trackCount is above 1: runs ffmpegArgs to produce tempPath.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConcatTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContent("Generating Audio");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ffmpeg.execute(ffmpegArgs.toArray(new String[ffmpegArgs.size()]), new MergeCallback());
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Gets the ffmpeg events for both passes. onFinish decides whether to start the mix or to
     * finish up.
     */
    private class MergeCallback extends FfmpegCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(String message) {
            // Reads the elapsed time from an ffmpeg status line. A line missing either marker
            // leaves the dialog unchanged. Example: "time=00:00:15.00 bitrate=" yields
            // 00:00:15.00, the text that starts five characters after the start of time=.
            int index_1 = message.indexOf("time=");
            int index_2 = message.indexOf(" bitrate");
            String progress = "";
            if (index_1 != -1 && index_2 != -1) {
                progress = message.substring(index_1 + 5, index_2);
                if (progress != "") {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // UTC makes 1970-01-01 00:00 equal zero, so getTime gives elapsed
                    // milliseconds. Example: 00:00:15.00 gives 15000, which is 50 of a 30000 ms
                    // longer track.
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date input = format.parse("1970-01-01 " + progress);
                        // The product is computed as a long before the cast, so multiplying by 100
                        // cannot overflow int.
                        int p = (int) (input.getTime() * 100 / durationMs);
                        progressDialog.setProgress(p);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onSuccess(String message) {
        }

        @Override
        public void onFailure(String message) {
            failed = true;
            FileUtils.handleFailure();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onFinish() {
            // A failed pass is told in onFailure. Nothing more runs, and the selection and the
            // mixer stay.
            if (failed) {
                progressDialog.dismiss();
                return;
            }
            // The concat pass has just ended: start the mix, and lower trackCount so the mix's
            // onFinish takes the final branch instead of starting another mix.
            if (trackCount > 1) {
                new MixTask().execute("");
                trackCount = 1;
            } else {
                // Clears the shared selection and its ticks so the next session starts empty.
                MainActivity.music1Path = null;
                MainActivity.music2Path = null;
                MainActivity.music1Name = null;
                MainActivity.music2Name = null;
                MainActivity.delayPath = null;
                MainActivity.delayName = null;
                AudioSettings.selectedRingtone = AudioSettings.selectedDelayIndex = 0;
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                // MainActivity is closed with RESULT_OK before the album screen opens.
                MainActivity.instance.setResult(Activity.RESULT_OK);
                MainActivity.instance.finish();
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name));
                // Asks the media scanner to scan the app folder, so the new mp3 can be indexed.
                MediaScannerConnection.scanFile(context, new String[]{folder.toString()}, null, new MediaScanListener());
                Intent intent = new Intent(context, MyAlbumActivity.class);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Scan completion is ignored, and nothing waits for it.
     */
    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }
}
