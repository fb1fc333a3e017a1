/*
 * Turns typed text into a spoken audio file and runs it through an ffmpeg echo filter. The result
 * is then either played here or handed back to MainActivity as the mix's second track. The speak
 * button and the Next label both reach synthesizeSpeech, whose utterance listener starts
 * EchoSynthesisTask once the engine has written the file; EchoCallback then decides what happens
 * with the output. The flags playWhenDone and echoFailed carry that choice across these
 * asynchronous steps. Echo parameters live in AudioSettings' static strings: EchoParamActivity
 * edits them, onResume reads them back into echoFilter, and leaving by back resets them to
 * defaults.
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
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import unnamed.AudioSettings;
import unnamed.FFmpegRunner;
import unnamed.FfmpegCallback;
import unnamed.FileUtils;

/**
 * Handles every click itself through onClick, which switches on the tapped view's id.
 */
public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener{

    public EditText speechText;
    public TextToSpeech tts;
    public Button speakButton;
    /**
     * Chooses the speak-button path: true writes a file and runs the echo step, false only speaks
     * the text aloud with no file and no echo.
     */
    public boolean useSynthesis = true;
    public SeekBar speechRateBar;
    public SeekBar pitchBar;
    /**
     * Static, so both slider values outlive this activity instance for the life of the process.
     * The bars keep them between 0.1 and 2.0.
     */
    public static float pitchValue = 1;
    public static float speechRateValue = 1;
    public SwitchCompat echoSwitch;
    public LinearLayout echoParamsLayout;
    public FFmpegRunner ffmpeg;
    public File audioFile;
    public String outputPath;
    /**
     * playWhenDone true makes EchoCallback play the result, and false makes it hand the file over
     * and finish. echoFailed is set in onFailure and then read and cleared in onFinish.
     */
    public boolean playWhenDone = false, echoFailed = false;
    public String text;
    /**
     * Builds ffmpeg's aecho argument as in_gain:out_gain:delay:decay; the defaults set on back
     * give "aecho=0.6:0.6:110:0.5". The initializer runs once per instance, so onResume rebuilds
     * it to pick up edits.
     */
    public String echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain +
            ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
    public MediaPlayer mediaPlayer;
    public TextView ingainText;
    public RelativeLayout ingainLayout, outgainLayout, delayLayout, decayLayout;
    public TextView outgainText;
    public TextView delayText;
    public TextView decayText;
    public RelativeLayout backLayout;
    public TextView nextText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tts);

        backLayout = findViewById(R.id.back);
        nextText = findViewById(R.id.nextTV);
        speechText = findViewById(R.id.speech_text);
        speechRateBar = findViewById(R.id.speechRateSB);
        pitchBar = findViewById(R.id.pitchSB);
        speakButton = findViewById(R.id.speakbtn);

        ingainLayout = findViewById(R.id.ingain_rel);
        ingainText = findViewById(R.id.ingain_tv);
        outgainLayout = findViewById(R.id.outgain_rel);
        outgainText = findViewById(R.id.outgain_tv);
        delayLayout = findViewById(R.id.delay_rel);
        delayText = findViewById(R.id.delay_tv);
        decayLayout = findViewById(R.id.decay_rel);
        decayText = findViewById(R.id.decay_tv);
        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);

        mediaPlayer = new MediaPlayer();

        // When ffmpeg is unsupported the field stays null, and synthesizeSpeech then shows this
        // same toast instead of starting work.
        if (FFmpegRunner.getInstance(this).isSupported()) {
            ffmpeg = FFmpegRunner.getInstance(this);
        } else
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();

        backLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        speakButton.setOnClickListener(this);

        ingainLayout.setOnClickListener(this);
        outgainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);

        // The AudioSettings values are Strings, so these calls show the text itself and not a
        // resource id.
        ingainText.setText(AudioSettings.echoInGain);
        outgainText.setText(AudioSettings.echoOutGain);
        delayText.setText(AudioSettings.echoDelay);
        decayText.setText(AudioSettings.echoDecay);

        // initialize textToSpeech
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // onInit arrives asynchronously after construction. A missing or unsupported
                // language is only logged, so later speak calls are still made.
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                    }
                } else {
                    Log.e("TTS", "Initilization Failed!");
                }

            }
        });

        // A maximum of 20 divided by 10 maps the bar to rates of 0.1 to 2.0 in steps of 0.1.
        speechRateBar.setMax(20);
        // A stored 1.5 restores the bar to 15, and the new engine gets the stored rate and pitch.
        speechRateBar.setProgress(Math.round(speechRateValue * 10));
        tts.setSpeechRate(speechRateValue);
        tts.setPitch(pitchValue);
        speechRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 would mean a rate of 0, so it is held at 0.1. Progress 7 gives 0.7.
                if (progress < 1) {
                    speechRateValue = 0.1f;
                } else {
                    speechRateValue = progress / 10.0f;
                }
                // we set the speech rate
                tts.setSpeechRate(speechRateValue);

            }
        });
        // Uses the same mapping for pitch: progress 20 gives 2.0 and progress 0 is held at 0.1.
        pitchBar.setMax(20);
        pitchBar.setProgress(Math.round(pitchValue * 10));
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    pitchValue = 0.1f;
                } else {
                    pitchValue = progress / 10.0f;
                }
                // we set the speech pitch
                tts.setPitch(pitchValue);

            }
        });

        // The listener only relabels the switch ON or OFF. Setting checked before the listener is
        // attached leaves the label untouched.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    echoSwitch.setText("OFF");
                } else {
                    echoSwitch.setText("ON");
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Coming back from EchoParamActivity refreshes the four labels and rebuilds echoFilter, so
        // the next synthesis uses the edited values.
        ingainText.setText(AudioSettings.echoInGain);
        outgainText.setText(AudioSettings.echoOutGain);
        delayText.setText(AudioSettings.echoDelay);
        decayText.setText(AudioSettings.echoDecay);
        echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain +
                ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
        mediaPlayer.stop();
        super.onResume();
    }

    // The engine goes with the screen whichever way it ends, e.g. on rotation.
    @Override
    public void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving resets the echo parameters so the next visit starts from defaults. Clearing
        // music2Path and music2Name leaves MainActivity with no second track from here.
        AudioSettings.echoInGain = "0.6";
        AudioSettings.echoOutGain = "0.6";
        AudioSettings.echoDelay = "110";
        AudioSettings.echoDecay = "0.5";
        echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain + ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
        tts.stop();
        tts.shutdown();
        mediaPlayer.stop();
        mediaPlayer.release();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();
    }

    /**
     * The NewApi suppression covers the four-argument speak call, which was added in API level 21.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                // Resets the same defaults as onBackPressed, because this back control bypasses
                // that method.
                AudioSettings.echoInGain = "0.6";
                AudioSettings.echoOutGain = "0.6";
                AudioSettings.echoDelay = "110";
                AudioSettings.echoDecay = "0.5";
                echoFilter = "aecho=" + AudioSettings.echoInGain + ":" + AudioSettings.echoOutGain + ":" + AudioSettings.echoDelay + ":" + AudioSettings.echoDecay;
                tts.stop();
                tts.shutdown();
                // Like onBackPressed, this path also releases the player before finishing.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
                finish();
                break;
            case R.id.ingain_rel:
                // Playback stops before the editor opens. The "pp" extra tells EchoParamActivity
                // which row was tapped: 1 in-gain, 2 out-gain, 3 delay, 4 decay.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 1));
                break;
            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 2));
                break;
            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 3));
                break;
            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 4));
                break;
            case R.id.speakbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Tells EchoCallback to play the filtered file instead of finishing the
                // activity.
                playWhenDone = true;
                // Trimming makes whitespace-only input count as empty, so it only marks the field
                // with an error.
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (useSynthesis) {
                        synthesizeSpeech();
                    } else {
                        // In this branch nothing is written to disk, so EchoCallback never runs
                        // and the flag set above has no effect.
                        text = speechText.getText().toString();
                        // we read the text here
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }
                break;
            case R.id.nextTV:
                // Stops any speech that is still playing so it cannot overlap the file synthesis.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // False sends the finished echo file to MainActivity and closes this screen
                    // instead of playing it.
                    playWhenDone = false;
                    synthesizeSpeech();
                }
                break;
        }

    }

    /**
     * Writes the text to <external storage>/<app name>/.TextToSpeech/SpeechAudio.mp3. Once the
     * engine reports done, it starts the echo step. Blank text only sets an error on the field,
     * and without ffmpeg the user is told so and nothing runs.
     */
    public final void synthesizeSpeech() {
        // The blank check repeats here so that the method is guarded whoever calls it.
        if (speechText.getText().toString().trim().isEmpty()) {
            speechText.setError(getString(R.string.error_text));
        } else if (ffmpeg == null) {
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        } else {
            text = speechText.getText().toString();
            // The leading dot in .TextToSpeech follows the Unix hidden-name convention. mkdirs
            // creates the app folder and this subfolder on first use.
            File sdDirectory = Environment.getExternalStorageDirectory();
            File dir = new File(sdDirectory, "/" + getResources().getString(R.string.app_name) +
                    "/" + ".TextToSpeech");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Resolves to the same directory as dir. Each run reuses the name SpeechAudio.mp3, so
            // the newest text takes that file.
            File dir1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/" +
                    ".TextToSpeech", "/");
            audioFile = new File(dir1, "SpeechAudio" + ".mp3");
            // The progress indicator is hidden by onDone or onError below, and EchoCallback hides
            // it again when ffmpeg ends.
            FileUtils.showProgressDialog(this);

            // The listener is replaced on every call. After a failed synthesis onError hides the
            // progress indicator and no echo step runs.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    // the synthesized file is ready, apply the echo filter to it
                    FileUtils.hideProgressDialog();
                    // onPreExecute sets outputPath before doInBackground builds the ffmpeg command
                    // that uses it.
                    new EchoSynthesisTask().execute();
                }

                @Override
                public void onError(String utteranceId) {
                    FileUtils.hideProgressDialog();
                }
            });
            // The utterance id is a fixed string that the listener never checks. With a null
            // params Bundle the engine uses its current rate and pitch.
            tts.synthesizeToFile(text, null, audioFile, "utteranceId");
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class EchoSynthesisTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // Reads the synthesized file, maps every stream of input 0, and copies any video
            // stream unchanged. It applies the echo and then multiplies the volume by 6.5. With
            // defaults the filter reads "aecho=0.6:0.6:110:0.5,volume=6.5".
            String[] commands = new String[]{"-i", audioFile.getAbsolutePath(), "-map", "0", "-c:v", "copy", "-af", echoFilter + ",volume=6.5", outputPath};
            ffmpeg.execute(commands, new EchoCallback());
            return null;
        }

        @Override
        public void onPreExecute() {
            // Uses a fixed output name in the same folder. An old copy is deleted first because
            // the command has no -y flag, and ffmpeg does not overwrite an existing file on its
            // own.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/" +
                    ".TextToSpeech" + "/EchoTextToSpeech.mp3";

            if (fileExists(outputPath)) {
                File f = new File(outputPath);
                f.delete();
            }

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Completion is not handled here; EchoCallback.onFinish does that.
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Receives the ffmpeg run's events. onFinish picks one outcome from three: after failure,
     * play, or hand over.
     */
    private class EchoCallback extends FfmpegCallback {
        @Override
        public void onFinish() {
            FileUtils.hideProgressDialog();
            // This works only if onFailure, when it fires, comes before onFinish in the same run.
            // Both flags are cleared so the next run starts fresh.
            if (echoFailed) {
                echoFailed = playWhenDone = false;
            } else if (playWhenDone == true) {
                // we start the media player here
                try {
                    // A fresh player replaces the field each time, and the old one is released.
                    // prepare() is synchronous, so start() always follows a ready player.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared so that a later run does not play unless it is asked to again.
                playWhenDone = false;
            } else {
                // Next: the echoed speech becomes the mix's second track.
                MainActivity.music2Path = outputPath;
                MainActivity.music2Name = new File(outputPath).getName();
                // The engine is shut down before finish so that no speech goes on after the
                // hand-over.
                tts.shutdown();
                finish();
            }
            // The scan runs after every outcome, failure included, so the media index sees new or
            // replaced files under the app folder.
            scanMedia(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getString(R.string.app_name)));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String output) {
        }

        @Override
        public void onFailure(String output) {
            // A failure hides progress and is told. Nothing is played or handed on and the
            // activity stays open.
            FileUtils.hideProgressDialog();
            echoFailed = true;
            Toast.makeText(TextToSpeechActivity.this, R.string.error_merge, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProgress(String output) {
        }
    }

    /**
     * Scan results are ignored. The listener exists only to satisfy scanFile's signature.
     */
    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Passing null for MIME types lets the scanner infer each type from the file extension.
     */
    public void scanMedia(File path) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{path.toString()}, null, new TextToSpeechActivity.MediaScanListener());
    }

    /**
     * Builds a File only to test whether the path exists. onPreExecute uses it before deleting old
     * output.
     */
    public boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
}
