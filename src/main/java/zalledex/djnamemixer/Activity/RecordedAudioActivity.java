/*
 * Applies an FFmpeg echo effect to a recording whose path arrives in the "path" extra, then either
 * plays the result or hands it on as MainActivity.music2Path. The four echo parameters live in
 * static AudioSettings fields and are edited in EchoParamActivity. onResume rebuilds echoFilter
 * from those fields, so a run always uses the latest values. FFmpeg writes to one fixed
 * EchoAudio.mp3, and FfmpegTaskListener decides in onFinish whether to play the output or close
 * the screen. Leaving through back resets the parameters to 0.6, 0.6, 110 and 0.5 and clears
 * music2.
 */
package zalledex.djnamemixer.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.io.File;
import java.io.IOException;

import unnamed.AudioSettings;
import unnamed.EchoSwitchListener;
import unnamed.FFmpegRunner;
import unnamed.FfmpegCallback;
import unnamed.FileUtils;

public class RecordedAudioActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout backLayout;
    public TextView nextText, audioNameText;
    public RelativeLayout ingainLayout, outgainLayout, delayLayout, decayLayout;
    public TextView ingainText, outgainText, delayText, decayText;
    public Button playButton;
    public String inputPath, outputPath;
    public MediaPlayer player;
    /**
     * processEcho starts true, matching the switch checked in onCreate. playAfterProcess tells
     * onFinish to play the output instead of closing. echoFailed is set in onFailure and cleared
     * in onFinish.
     */
    public boolean processEcho = true, playAfterProcess = false, echoFailed = false;
    public SwitchCompat echoSwitch;
    public LinearLayout echoParamsLayout;
    /**
     * Built from the static settings when the activity is created; with the defaults it reads
     * "aecho=0.6:0.6:110:0.5".
     */
    public String echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain + ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
    public FFmpegRunner ffmpegRunner;

    /**
     * Asks the media scanner to index the given path; MyScanListener ignores the result.
     */
    public void scanMediaFile(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MyScanListener());
    }

    @Override
    public void onBackPressed() {
        // Restores the default echo values so the next opening of this screen starts from them,
        // since the settings are static and outlive the activity.
        AudioSettings.echoInGain = "0.6";
        AudioSettings.echoOutGain = "0.6";
        AudioSettings.echoDelay = "110";
        AudioSettings.echoDecay = "0.5";

        echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain + ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
        player.stop();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);

        backLayout = (RelativeLayout) findViewById(R.id.back);
        nextText = (TextView) findViewById(R.id.nextTV);
        audioNameText = (TextView) findViewById(R.id.audioName);
        ingainLayout = (RelativeLayout) findViewById(R.id.ingain_rel);
        ingainText = (TextView) findViewById(R.id.ingain_tv);
        outgainLayout = (RelativeLayout) findViewById(R.id.outgain_rel);
        outgainText = (TextView) findViewById(R.id.outgain_tv);
        delayLayout = (RelativeLayout) findViewById(R.id.delay_rel);
        delayText = (TextView) findViewById(R.id.delay_tv);
        decayLayout = (RelativeLayout) findViewById(R.id.decay_rel);
        decayText = (TextView) findViewById(R.id.decay_tv);
        playButton = (Button) findViewById(R.id.playbtn);

        // ffmpegRunner stays null when FFmpeg is unsupported, and the next and play buttons check
        // for that before running anything.
        if (FFmpegRunner.getInstance(this).isSupported()) {
            ffmpegRunner = FFmpegRunner.getInstance(RecordedAudioActivity.this);
        } else {
            Toast.makeText(RecordedAudioActivity.this, RecordedAudioActivity.this.getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        player = new MediaPlayer();
        echoSwitch = (SwitchCompat) findViewById(R.id.echoswitch);
        echoParamsLayout = (LinearLayout) findViewById(R.id.echoParams);
        // Every run writes to this same file, and the -y flag lets FFmpeg overwrite the previous
        // output.
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/EchoAudio.mp3";

        backLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        ingainLayout.setOnClickListener(this);
        outgainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);

        ingainText.setText(AudioSettings.echoInGain);
        outgainText.setText(AudioSettings.echoOutGain);
        delayText.setText(AudioSettings.echoDelay);
        decayText.setText(AudioSettings.echoDecay);

        inputPath = getIntent().getStringExtra("path");
        // Shows the name after the last slash; for example, "/sdcard/App/.Recordings/rec.mp3"
        // gives "rec.mp3".
        audioNameText.setText(inputPath.substring(inputPath.lastIndexOf("/") + 1));

        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new EchoSwitchListener(this));
    }

    @Override
    public void onResume() {
        ingainText.setText(AudioSettings.echoInGain);
        outgainText.setText(AudioSettings.echoOutGain);
        delayText.setText(AudioSettings.echoDelay);
        decayText.setText(AudioSettings.echoDecay);

        echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain + ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                AudioSettings.echoInGain = "0.6";
                AudioSettings.echoOutGain = "0.6";
                AudioSettings.echoDelay = "110";
                AudioSettings.echoDecay = "0.5";
                echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain + ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
                finish();
                break;
            case R.id.nextTV:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                // music2Path points to the output before FFmpeg runs. The screen closes later in
                // onFinished, not here. Without ffmpeg the user is told so and nothing runs.
                if (processEcho && ffmpegRunner == null) {
                    Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
                } else if (processEcho) {
                    FileUtils.showProgressDialog(this);
                    MainActivity.music2Path = outputPath;
                    new EchoAudioTask().execute();
                } else {
                    // Without echo, the recording itself becomes the second track and the screen
                    // closes at once.
                    MainActivity.music2Path = inputPath;
                    finish();
                }
                break;

            case R.id.playbtn:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                if (processEcho && ffmpegRunner == null) {
                    Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
                } else if (processEcho) {
                    FileUtils.showProgressDialog(this);
                    playAfterProcess = true;
                    new EchoAudioTask().execute();
                } else {
                    // The old player was only reset, so it is released and replaced before the
                    // recording is loaded and played synchronously.
                    player.release();
                    player = new MediaPlayer();
                    try {
                        player.setDataSource(inputPath);
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }


                break;
            // Each of the four parameter rows stops playback and opens EchoParamActivity with
            // extra "pp" set to 1, 2, 3 or 4 for the in-gain, out-gain, delay and decay rows
            // respectively.
            case R.id.ingain_rel:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                Intent ii = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                ii.putExtra("pp", 1);
                startActivity(ii);
                break;
            case R.id.outgain_rel:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                Intent ii2 = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                ii2.putExtra("pp", 2);
                startActivity(ii2);
                break;
            case R.id.delay_rel:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                Intent ii3 = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                ii3.putExtra("pp", 3);
                startActivity(ii3);
                break;
            case R.id.decay_rel:
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                Intent ii4 = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                ii4.putExtra("pp", 4);
                startActivity(ii4);
                break;
        }
    }

    /**
     * The scan result is not used; the listener exists only to satisfy scanFile.
     */
    private class MyScanListener implements MediaScannerConnection.OnScanCompletedListener {
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class EchoAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the filter when the task runs, so it carries the values set by the latest
            // onResume.
            String regEchoFilter = echoFilter;

            // Apply the echo filter and boost the volume into the output file
            String[] complexCommand = {"-y", "-i", inputPath, "-map", "0", "-c:v", "copy","-af",regEchoFilter+",volume=6.5", outputPath};
            // The outcome comes back through FfmpegTaskListener rather than this task's
            // onPostExecute, which only calls super.
            ffmpegRunner.execute(complexCommand, new FfmpegTaskListener());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class FfmpegTaskListener extends FfmpegCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(String message) {
        }

        @Override
        public void onFailure(String message) {
            FileUtils.hideProgressDialog();
            // Flags the failure so that onFinish takes its failure branch instead of playing or
            // closing.
            echoFailed = true;
            Toast.makeText(RecordedAudioActivity.this, R.string.error_merge, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(String message) {
        }

        @Override
        public void onFinish() {
            // The dialog shown before the run is hidden here whatever the outcome; one of three
            // branches then runs: failure, play after processing, or hand-off.
            FileUtils.hideProgressDialog();
            if (echoFailed) {
                // A failed run neither plays nor hands on its output: the recording stays the
                // second track and the screen stays open.
                echoFailed = playAfterProcess = false;
                MainActivity.music2Path = inputPath;
            } else if (playAfterProcess) {
                try {
                    player.release();
                    player = new MediaPlayer();
                    player.setDataSource(outputPath);
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                playAfterProcess = false;
            } else {
                // Reached only after a run started from the next button, where music2Path already
                // points at outputPath.
                finish();

            }
            // Scans the app's folder so the media store sees the newly written EchoAudio.mp3.
            scanMediaFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + RecordedAudioActivity.this.getString(R.string.app_name)));
        }
    }
}
