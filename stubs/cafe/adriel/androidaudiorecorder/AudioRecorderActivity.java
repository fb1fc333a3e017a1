package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;

/**
 * Plain stand-in for the audio recorder library's screen (the microphone is a device, not rebuilt
 * here). Record and Stop drive the platform's MediaRecorder from the microphone into the
 * "filePath" extra, at the "sampleRate" and "channel" asked for; Done returns RESULT_OK, Back
 * returns RESULT_CANCELED.
 */
public class AudioRecorderActivity extends Activity {
    public MediaRecorder recorder;
    public Button recordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        recordButton = new Button(this);
        recordButton.setText("Record");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(recordButton);
        layout.addView(doneButton);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    public void startRecording() {
        AudioSampleRate rate = (AudioSampleRate) getIntent().getSerializableExtra("sampleRate");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The stub records AAC audio in an MPEG-4 container to the filePath extra, whatever that
        // path's extension says, unlike the library's own recorder, which writes uncompressed WAV
        // there. Code that reads the file therefore sees a different format under this stub.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(rate == AudioSampleRate.HZ_44100 ? 44100 : 48000);
        recorder.setAudioChannels(getIntent().getSerializableExtra("channel") == AudioChannel.MONO ? 1 : 2);
        recorder.setOutputFile(getIntent().getStringExtra("filePath"));
        try {
            recorder.prepare();
            recorder.start();
            recordButton.setText("Stop");
        } catch (IOException e) {
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            recordButton.setText("Record");
        }
    }

    @Override
    public void onBackPressed() {
        stopRecording();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
