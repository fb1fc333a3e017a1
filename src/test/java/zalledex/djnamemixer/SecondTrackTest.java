/*
 * Tests how MainActivity picks its second track and how the screens behind each choice hand a file
 * back. The choices are none, text to speech, a file from the device picker and a microphone
 * recording. The state under test is static and shared: MainActivity.music2Path and music2Name,
 * and the four AudioSettings echo strings. The test sets these directly and reads them after
 * clicks. Each source row either starts a screen for a result or opens an echo screen, and that
 * screen's result or Next button writes music2Path. Screens that work in the background are polled
 * with Media.waitFor before asserting. Robolectric shadows of MediaPlayer, Toast and Dialog stand
 * in for playback and messages.
 */
package zalledex.djnamemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import unnamed.AudioMerger;
import unnamed.AudioSettings;
import unnamed.FFmpegRunner;
import zalledex.djnamemixer.Activity.EchoParamActivity;
import zalledex.djnamemixer.Activity.MainActivity;
import zalledex.djnamemixer.Activity.RecordedAudioActivity;
import zalledex.djnamemixer.Activity.TextToSpeechActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EspeakTextToSpeech.class)
public class SecondTrackTest {
    /**
     * The app's folder on external storage, rebuilt before each test. Tests put their recordings
     * under ".Recordings" here and expect text-to-speech output under ".TextToSpeech".
     */
    File storage;

    @Before
    public void reset() throws Exception {
        Media.reset();
        storage = new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer");
    }

    /**
     * Writes the four echo settings as the same strings the screens store. Tests pass 0.1, 0.2,
     * 300 and 0.3, which differ from the defaults 0.6, 0.6, 110 and 0.5. A later read of the
     * defaults therefore proves that a screen restored them.
     */
    static void echo(String inGain, String outGain, String delay, String decay) {
        AudioSettings.echoInGain = inGain;
        AudioSettings.echoOutGain = outGain;
        AudioSettings.echoDelay = delay;
        AudioSettings.echoDecay = decay;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has the id.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The source list's row, shown as the second track row shows it. */
    static View source(MainActivity main, int position) {
        // The second track row is clicked again on each call, so the row returned reflects any
        // choice made since the previous call, such as which row is ticked.
        main.findViewById(R.id.music2Lay).performClick();
        return Media.row(main.recyclerView, position);
    }

    static void assertPlaying(MediaPlayer player, String path) {
        // Both checks are needed. A player can be started on an earlier file, so the state alone
        // does not prove which file plays.
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
    }

    @Test
    public void sourceListTicksTheChoiceAndTheDevicePickerSetsTheSecondTrack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Text to speech", text(source(main, 1), R.id.pretv));
        assertEquals(View.VISIBLE, source(main, 0).findViewById(R.id.ticked).getVisibility());

        source(main, 2).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", pick.getType());
        // The picker result carries a file URI built from the path Media.tone returns, and
        // music2Path must equal that path exactly.
        String song = Media.tone(new File(Environment.getExternalStorageDirectory(), "Music/voice.mp3"), 1);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(song))));
        assertEquals(song, MainActivity.music2Path);
        assertEquals("voice.mp3", text(main.getWindow().getDecorView(), R.id.music2));
        assertEquals(View.VISIBLE, source(main, 2).findViewById(R.id.ticked).getVisibility());

        // An OK result with no data intent leaves the earlier pick in place.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(song, MainActivity.music2Path);
        // A content URI that nothing serves moves the tick back to row 0, None. music2Path keeps
        // the earlier song, as the next assertion records.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(0, main.selectedSource);
        assertEquals(song, MainActivity.music2Path);

        source(main, 0).performClick();
        assertNull(MainActivity.music2Path);
        assertEquals("None", text(main.getWindow().getDecorView(), R.id.music2));

        // Non-default echo values are set first, so that the reads after opening text to speech
        // show the defaults 0.6 and 110 being restored.
        echo("0.1", "0.2", "300", "0.3");
        source(main, 1).performClick();
        assertEquals(TextToSpeechActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0.6", AudioSettings.echoInGain);
        assertEquals("110", AudioSettings.echoDelay);
    }

    @Test
    public void recordingBecomesTheSecondTrackOrIsToldMissing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        source(main, 3).performClick();
        Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
        // The recorder writes straight to main.recordingPath. That is why an OK result needs no
        // data intent further down.
        assertEquals(main.recordingPath, record.getStringExtra("filePath"));
        assertEquals(AudioSampleRate.HZ_48000, record.getSerializableExtra("sampleRate"));

        // Opens the recorder with the very intent main started, so it gets the same file path and
        // sample rate extras.
        AudioRecorderActivity recorder = (AudioRecorderActivity) StartTest.open(record);
        recorder.recordButton.performClick();
        // An audio file now exists at the recording path. Even so, Back returns RESULT_CANCELED,
        // and the toast that follows shows that the result code alone decides.
        Media.tone(new File(main.recordingPath), 2);
        recorder.onBackPressed();
        shadowOf(main).receiveResult(record, shadowOf(recorder).getResultCode(), null);
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.selectedSource);

        source(main, 3).performClick();
        record = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_OK with null data is enough: music2Path becomes the recording path, and the echo
        // screen is started with that path in its "path" extra.
        shadowOf(main).receiveResult(record, Activity.RESULT_OK, null);
        assertEquals(main.recordingPath, MainActivity.music2Path);
        Intent echoScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordedAudioActivity.class.getName(), echoScreen.getComponent().getClassName());
        assertEquals(main.recordingPath, echoScreen.getStringExtra("path"));
    }

    @Test
    public void recordingEchoSwitchRowsPlayAndNext() throws Exception {
        String recording = Media.tone(new File(storage, ".Recordings/RecordedAudio.mp3"), 2);
        ActivityController<RecordedAudioActivity> controller = Robolectric.buildActivity(RecordedAudioActivity.class,
                new Intent().putExtra("path", recording)).setup();
        RecordedAudioActivity screen = controller.get();
        File notAudio = new File(storage, ".Recordings/notes.mp3");
        Files.write(notAudio.toPath(), "text".getBytes());
        // A file holding the bytes of "text" with an mp3 name gives a screen whose merge must
        // fail.
        RecordedAudioActivity broken = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", notAudio.getPath())).setup().get();
        broken.nextText.performClick();
        // The wait ends on either outcome, toast or finish, so the assertions that follow can tell
        // which one happened instead of timing out.
        Media.waitFor(() -> ShadowToast.shownToastCount() > 0 || broken.isFinishing());
        assertEquals(screen.getString(R.string.error_merge), ShadowToast.getTextOfLatestToast());
        assertFalse(broken.isFinishing());
        // music2Path already holds the failed file, so Next sets the path before the merge is
        // known to succeed.
        assertEquals(notAudio.getPath(), MainActivity.music2Path);

        // The rows are in pp order 1 to 4: in gain, out gain, delay, decay. The loop checks that
        // each row starts the value list with its own pp.
        int[] rows = {R.id.ingain_rel, R.id.outgain_rel, R.id.delay_rel, R.id.decay_rel};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertEquals(i + 1, shadowOf(screen).getNextStartedActivity().getIntExtra("pp", 0));
        }
        EchoParamActivity delays = Robolectric.buildActivity(EchoParamActivity.class, new Intent().putExtra("pp", 3)).setup().get();
        // In the delay list row 1 holds the default 110 and row 40 gives 500, the value asserted
        // below.
        Media.row(delays.recyclerView, 40).performClick();
        assertTrue(delays.isFinishing());
        // The echo screen is paused and resumed as it would be when the list closes. The test
        // relies on this to see the new delay.
        controller.pause().resume();
        assertEquals("500", text(screen.getWindow().getDecorView(), R.id.delay_tv));
        // The filter string is aecho=in:out:delay:decay. Here the three default values are
        // combined with the new delay of 500.
        assertEquals("aecho=0.6:0.6:500:0.5", screen.echoFilter);

        screen.findViewById(R.id.playbtn).performClick();
        Media.waitFor(() -> shadowOf(screen.player).getState() == State.STARTED);
        assertPlaying(screen.player, screen.outputPath);
        // The echoed output is checked to last at least as long as the source recording.
        assertTrue(Media.durationMs(screen.outputPath) >= Media.durationMs(recording));

        // With echo off the parameter rows are hidden and Play uses the raw recording. Next sets
        // music2Path at once, which is why no wait is needed before that assertion.
        screen.echoSwitch.setChecked(false);
        assertEquals(View.GONE, screen.echoParamsLayout.getVisibility());
        assertEquals("OFF", screen.echoSwitch.getText().toString());
        screen.findViewById(R.id.playbtn).performClick();
        assertPlaying(screen.player, recording);
        screen.findViewById(R.id.nextTV).performClick();
        assertEquals(recording, MainActivity.music2Path);

        screen.echoSwitch.setChecked(true);
        assertEquals(View.VISIBLE, screen.echoParamsLayout.getVisibility());
        // The echoed file is deleted so that Next has to build it again. The wait then needs the
        // file, the new music2Path and the finish all together.
        new File(screen.outputPath).delete();
        screen.findViewById(R.id.nextTV).performClick();
        Media.waitFor(() -> new File(screen.outputPath).exists() && MainActivity.music2Path.equals(screen.outputPath) && screen.isFinishing());
        assertTrue(Media.durationMs(screen.outputPath) >= Media.durationMs(recording));
    }

    /** A device that ffmpeg does not support. */
    @Implements(FFmpegRunner.class)
    public static class NoFfmpeg {
        /**
         * Robolectric uses this method in place of FFmpegRunner.isSupported in tests that list
         * this shadow, so every runner reports no support.
         */
        @Implementation
        protected boolean isSupported() {
            return false;
        }
    }

    @Test
    @Config(shadows = NoFfmpeg.class)
    public void withoutFfmpegTheEchoScreensAndTheSaveSaySoAndRunNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String recording = Media.tone(new File(storage, ".Recordings/RecordedAudio.mp3"), 1);
        // Both tracks point at real audio, so only the missing ffmpeg can stop the merge.
        MainActivity.music1Path = MainActivity.music2Path = recording;
        new AudioMerger(main, 1, false, "never");
        assertNull(ShadowDialog.getLatestDialog());

        RecordedAudioActivity echo = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", recording)).setup().get();
        TextToSpeechActivity speech = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        // The text is not blank, so the text-to-speech buttons get past the empty-text check and
        // reach the ffmpeg check.
        speech.speechText.setText("DJ Alex");
        for (View button : new View[]{echo.playButton, echo.nextText, speech.findViewById(R.id.speakbtn), speech.findViewById(R.id.nextTV)}) {
            // The toast record is cleared for each button, so each assertion sees only that
            // button's toast.
            ShadowToast.reset();
            button.performClick();
            assertEquals(main.getString(R.string.error_ffmpeg), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(echo.isFinishing() || speech.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void echoValueListsTickTheStoredValueAndATapStoresIt() {
        // Both arrays are indexed by pp - 1. Counts are the list lengths. Ticked are the rows of
        // the defaults: gains 0.6 at row 5, delay 110 at row 1, decay 0.5 at row 4.
        int[] counts = {10, 10, 181, 10};
        int[] ticked = {5, 5, 1, 4};
        for (int pp = 1; pp <= 4; pp++) {
            EchoParamActivity screen = Robolectric.buildActivity(EchoParamActivity.class, new Intent().putExtra("pp", pp)).setup().get();
            RecyclerView list = screen.recyclerView;
            assertEquals(counts[pp - 1], list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, Media.row(list, ticked[pp - 1]).findViewById(R.id.ticked).getVisibility());
            assertEquals(View.GONE, Media.row(list, 0).findViewById(R.id.ticked).getVisibility());
        }
        EchoParamActivity gains = Robolectric.buildActivity(EchoParamActivity.class, new Intent().putExtra("pp", 2)).setup().get();
        // In the out gain list row 8 stores 0.9, just as row 5 holds the ticked 0.6. The list then
        // closes itself.
        Media.row(gains.recyclerView, 8).performClick();
        assertEquals("0.9", AudioSettings.echoOutGain);
        assertTrue(gains.isFinishing());
    }

    @Test
    public void textToSpeechSpeaksOrHandsOnTheEchoedSpeech() throws Exception {
        TextToSpeechActivity screen = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        for (int button : new int[]{R.id.speakbtn, R.id.nextTV}) {
            // A single space counts as empty for both buttons. The error is cleared after each
            // try, so the second button's error is its own.
            screen.speechText.setText(" ");
            screen.findViewById(button).performClick();
            assertNotNull(screen.speechText.getError());
            screen.speechText.setError(null);
        }
        // Progress 15 and 5 reach the engine as rate 150 and pitch 50, which is the progress times
        // ten. The values are read back from the engine's parameter bundle through reflection.
        screen.speechRateBar.setProgress(15);
        screen.pitchBar.setProgress(5);
        android.os.Bundle engine = ReflectionHelpers.getField(screen.tts, "mParams");
        assertEquals(150, engine.getInt("rate"));
        assertEquals(50, engine.getInt("pitch"));

        screen.speechText.setText("DJ Alex");
        screen.findViewById(R.id.speakbtn).performClick();
        Media.waitFor(() -> shadowOf(screen.mediaPlayer).getState() == State.STARTED);
        String echoed = new File(storage, ".TextToSpeech/EchoTextToSpeech.mp3").getPath();
        assertPlaying(screen.mediaPlayer, echoed);
        // The echoed speech must last at least as long as the raw speech file it came from.
        assertTrue(Media.durationMs(echoed) >= Media.durationMs(screen.audioFile.getPath()));

        screen.findViewById(R.id.nextTV).performClick();
        Media.waitFor(screen::isFinishing);
        assertEquals(echoed, MainActivity.music2Path);
        assertEquals("EchoTextToSpeech.mp3", MainActivity.music2Name);
        assertTrue(new File(echoed).exists());
    }

    @Test
    public void backFromEitherEchoScreenResetsTheEchoAndClearsTheSecondTrack() throws Exception {
        String recording = Media.tone(new File(storage, ".Recordings/RecordedAudio.mp3"), 1);
        for (boolean backButton : new boolean[]{true, false}) {
            // New screens are built for each round because each back press finishes the screen it
            // acts on.
            Activity[] screens = {
                    Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", recording)).setup().get(),
                    Robolectric.buildActivity(TextToSpeechActivity.class).setup().get()};
            for (Activity screen : screens) {
                echo("0.1", "0.2", "300", "0.3");
                // Non-default echo values and a set track are put in place before each back press.
                // The nulls and defaults read afterwards then prove that this back press cleared
                // them.
                MainActivity.music2Path = MainActivity.music2Name = recording;
                if (backButton) {
                    screen.findViewById(R.id.back).performClick();
                } else {
                    screen.onBackPressed();
                }
                // The screen's toString is the failure message, so a failure names which of the
                // two screens kept its filter.
                assertEquals(screen.toString(), "aecho=0.6:0.6:110:0.5", ReflectionHelpers.getField(screen, "echoFilter"));
                // The four settings are joined into one string so that a single assertion covers
                // all of them: "0.6", "0.6", "110", "0.5".
                assertEquals("0.6" + "0.6" + "110" + "0.5", AudioSettings.echoInGain + AudioSettings.echoOutGain + AudioSettings.echoDelay + AudioSettings.echoDecay);
                assertNull(MainActivity.music2Path);
                assertNull(MainActivity.music2Name);
                assertTrue(screen.isFinishing());
            }
        }
    }
}
