/*
 * Tests the two-track mixer under Robolectric. The picker screens write the first and second track
 * and the delay silence into static fields of MainActivity, and the tests read and set those
 * statics directly, which is why Media.reset restores them before each test. Picked ringtones and
 * delays are copied into hidden .Ringtones and .Silence folders under "DJ Name Mixer". Preview
 * uses three MediaPlayers whose durations come from Media's registered values. Saving runs ffmpeg
 * through AudioMerger into the Merged folder, which the saved-mixes screen then lists.
 */
package zalledex.djnamemixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import unnamed.AudioMerger;
import unnamed.AudioSettings;
import zalledex.djnamemixer.Activity.DelaytimeActivity;
import zalledex.djnamemixer.Activity.FirstActivity;
import zalledex.djnamemixer.Activity.MainActivity;
import zalledex.djnamemixer.Activity.MusicFilesActivity;
import zalledex.djnamemixer.Activity.MyAlbumActivity;

@RunWith(RobolectricTestRunner.class)
public class MixerTest {
    ActivityController<MainActivity> controller;
    MainActivity main;
    File storage;

    @Before
    public void openMixer() throws Exception {
        Media.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        storage = new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer");
    }

    String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The visible tick marks the selected row in both picker screens.
     */
    static int tick(View row) {
        return row.findViewById(R.id.ticked).getVisibility();
    }

    byte[] raw(int id) throws Exception {
        return main.getResources().openRawResource(id).readAllBytes();
    }

    /**
     * Row 2 is Army Wizard. Picking it must finish the picker, copy the raw resource byte for byte
     * into .Ringtones and move the tick. Row 0 stands for "none" and clears both statics.
     */
    @Test
    public void ringtoneRowCopiesItAsFirstTrackAndNoneClearsIt() throws Exception {
        assertEquals("none", label(R.id.music1));
        main.findViewById(R.id.music1Lay).performClick();
        MusicFilesActivity files = (MusicFilesActivity) StartTest.open(shadowOf(main).getNextStartedActivity());
        Media.row(files.musicList, 2).performClick();

        assertTrue(files.isFinishing());
        assertEquals("Army Wizard", MainActivity.music1Name);
        File copy = new File(MainActivity.music1Path);
        assertEquals(new File(storage, ".Ringtones"), copy.getParentFile());
        assertArrayEquals(raw(R.raw.armywizard), Files.readAllBytes(copy.toPath()));
        assertEquals(View.VISIBLE, tick(Media.row(files.musicList, 2)));
        assertEquals(View.GONE, tick(Media.row(files.musicList, 0)));
        // The label is read after a pause and resume, when the mixer takes up the picked name.
        controller.pause().resume();
        assertEquals("Army Wizard", label(R.id.music1));

        Media.row(files.musicList, 0).performClick();
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.music1Name);
    }

    /**
     * Cancel leaves the track unset. A file URI is used in place by its path. A content URI is
     * copied, keeping the shown name. An unresolvable content URI leaves the earlier copy in
     * place.
     */
    @Test
    public void pickedFileOrContentBecomesFirstTrackAndCancelChangesNothing() throws Exception {
        MusicFilesActivity files = Robolectric.buildActivity(MusicFilesActivity.class).setup().get();
        files.fab.performClick();
        Intent pick = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(files).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(MainActivity.music1Path);

        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        // The duration is registered under the URI string, because that is the source the media
        // shadows are asked about.
        Media.registerAs(Uri.fromFile(song).toString(), Media.durationMs(Media.tone(song, 1)));
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(song.getPath(), MainActivity.music1Path);
        assertEquals("song.mp3", MainActivity.music1Name);

        Uri content = FileProvider.getUriForFile(files, "zalledex.djnamemixer.provider", song);
        Media.registerAs(content.toString(), Media.durationMs(song.getPath()));
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals("song.mp3", MainActivity.music1Name);
        String copy = MainActivity.music1Path;
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(copy, MainActivity.music1Path);
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(copy).toPath()));
    }

    /**
     * The mixer opens with a 2 s delay already set. Row 3 must copy a 15 s silence into .Silence
     * and tick it. When .Silence is replaced by a plain file, so copies cannot be made, both a new
     * mixer and a later pick must leave the delay null, and the picker must stay open.
     */
    @Test
    public void delayRowCopiesThatSilenceAndTicksIt() throws Exception {
        assertEquals("2 Seconds", label(R.id.delaytime));
        assertEquals(2000, Media.durationMs(MainActivity.delayPath), 150);

        main.findViewById(R.id.delayLay).performClick();
        DelaytimeActivity delays = (DelaytimeActivity) StartTest.open(shadowOf(main).getNextStartedActivity());
        Media.row(delays.recyclerView, 3).performClick();
        assertEquals("15 Seconds", MainActivity.delayName);
        assertEquals(new File(storage, ".Silence"), new File(MainActivity.delayPath).getParentFile());
        assertEquals(15000, Media.durationMs(MainActivity.delayPath), 150);
        assertEquals(View.VISIBLE, tick(Media.row(delays.recyclerView, 3)));
        assertEquals(View.GONE, tick(Media.row(delays.recyclerView, 0)));

        File silence = new File(storage, ".Silence");
        new File(MainActivity.delayPath).delete();
        // The silence file is deleted first because File.delete fails on a non-empty folder; a
        // plain file then takes the folder's name.
        assertTrue(silence.delete() && silence.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(MainActivity.delayPath);
        delays = Robolectric.buildActivity(DelaytimeActivity.class).setup().get();
        Media.row(delays.recyclerView, 4).performClick();
        assertNull(MainActivity.delayPath);
        assertFalse(delays.isFinishing());
    }

    /**
     * With no tracks set, the empty-path alert shows. With tracks of 5.5 s and 2 s and a 1 s
     * delay, the longer track plays from 0. The delay plays at 2.5 s, and the shorter track plays
     * again at 3.5 s. By 6 s the longer track has completed and the other two are stopped, in
     * either track order.
     */
    @Test
    public void previewRepeatsTheShorterTrackWithTheDelayUntilTheLongerEnds() {
        main.findViewById(R.id.play).performClick();
        assertEquals(main.getString(R.string.music_path_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        for (boolean firstLonger : new boolean[]{true, false}) {
            MainActivity.music1Path = "/preview/one" + firstLonger;
            MainActivity.music2Path = "/preview/two" + firstLonger;
            MainActivity.delayPath = "/preview/delay";
            // The paths do not exist, so the shadow players take these registered durations.
            Media.registerAs(MainActivity.music1Path, firstLonger ? 5500 : 2000);
            Media.registerAs(MainActivity.music2Path, firstLonger ? 2000 : 5500);
            Media.registerAs(MainActivity.delayPath, 1000);
            main.findViewById(R.id.play).performClick();
            MediaPlayer longer = firstLonger ? main.player1 : main.player2;
            MediaPlayer shorter = firstLonger ? main.player2 : main.player1;
            assertEquals(State.STARTED, shadowOf(longer).getState());

            // idleFor moves the looper clock forward, which is what makes the shadow players
            // complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(State.STARTED, shadowOf(main.player3).getState());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(State.STARTED, shadowOf(shorter).getState());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(State.PLAYBACK_COMPLETED, shadowOf(longer).getState());
            assertEquals(State.STOPPED, shadowOf(shorter).getState());
            assertEquals(State.STOPPED, shadowOf(main.player3).getState());
        }
        main.findViewById(R.id.stop).performClick();
        assertEquals(State.IDLE, shadowOf(main.player1).getState());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        AudioManager audio = main.getSystemService(AudioManager.class);
        // A volume different from the current one is chosen so the check proves the bar changed
        // it.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2 ? 3 : 2;
        main.volumeBar.setProgress(volume);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Saving without tracks shows the alert. A blank name sets an error and keeps the dialog.
     * "AC/DC" must end with the merge error toast and keep the tracks. "party" must show the
     * progress dialog, write Merged/party.mp3 as long as the 7 s track, finish, open the album and
     * reset both selections to 0.
     */
    @Test
    public void saveAsksANameThenMixesIntoMergedAndOpensTheAlbum() throws Exception {
        main.findViewById(R.id.save).performClick();
        assertEquals(main.getString(R.string.music_path_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        MainActivity.music1Path = Media.tone(new File(storage, "short.mp3"), 3);
        MainActivity.music2Path = Media.tone(new File(storage, "long.mp3"), 7);
        Media.register(MainActivity.delayPath);
        main.findViewById(R.id.save).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        EditText name = names.findViewById(R.id.editText);
        name.setText(" ");
        names.findViewById(R.id.okay).performClick();
        assertNotNull(name.getError());
        assertTrue(names.isShowing());

        String longer = MainActivity.music2Path;
        name.setText("AC/DC");
        names.findViewById(R.id.okay).performClick();
        Media.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(main.getString(R.string.error_merge), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertEquals(longer, MainActivity.music2Path);
        AudioSettings.selectedRingtone = 3;
        AudioSettings.selectedDelayIndex = 2;
        name.setText("party");
        names.findViewById(R.id.okay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Media.waitFor(() -> MainActivity.music1Path == null);
        assertEquals(Media.durationMs(longer), Media.durationMs(new File(storage, "Merged/party.mp3").getPath()), 100);
        assertTrue(main.isFinishing());
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(Arrays.asList(0, 0), Arrays.asList(AudioSettings.selectedRingtone, AudioSettings.selectedDelayIndex));
    }

    @Test
    public void mixCountFitsTheShorterTrackAndDelayIntoTheLonger() {
        // Each case lists the first track, second track, delay, the expected count and which track
        // is longer. The numbers fit longer / (shorter + delay) + 1 in integer division. For
        // example, 170000 / 60000 = 2, plus 1 gives 3; 180000 / 60000 = 3, plus 1 gives 4; 60000 /
        // 65000 = 0, plus 1 gives 1. Equal lengths leave reversed false.
        int[][] cases = {{170000, 50000, 10000, 3}, {50000, 180000, 10000, 4}, {60000, 60000, 5000, 1}};
        for (int[] c : cases) {
            String key = Arrays.toString(c);
            MainActivity.music1Path = "/count/one" + key;
            MainActivity.music2Path = "/count/two" + key;
            MainActivity.delayPath = "/count/delay" + key;
            Media.registerAs(MainActivity.music1Path, c[0]);
            Media.registerAs(MainActivity.music2Path, c[1]);
            Media.registerAs(MainActivity.delayPath, c[2]);
            assertEquals(key, c[3], main.calculateMixCount());
            assertEquals(key, c[1] > c[0], main.reversed);
        }
    }

    /**
     * With a count of 2, the arguments must feed short, delay, short, delay into a four-input
     * concat for either order, and the finished mix must last as long as the 5 s track. With a
     * count of 1, no filter is prepared, and the output matches the shorter track's length.
     */
    @Test
    public void concatRepeatsTheShorterTrackAndDelayInEitherOrder() throws Exception {
        String shortTrack = Media.tone(new File(storage, "a.mp3"), 2);
        String longTrack = Media.tone(new File(storage, "b.mp3"), 5);
        String delay = MainActivity.delayPath;
        Media.register(delay);
        for (boolean reversed : new boolean[]{false, true}) {
            MainActivity.music1Path = reversed ? shortTrack : longTrack;
            MainActivity.music2Path = reversed ? longTrack : shortTrack;
            MainActivity.delayPath = delay;
            AudioMerger merger = new AudioMerger(main, 2, reversed, "order" + reversed);
            assertEquals(Arrays.asList("-i", shortTrack, "-i", delay, "-i", shortTrack, "-i", delay, "-filter_complex",
                    "[0:0][1:0][2:0][3:0]concat=n=4:v=0:a=1[out]", "-map", "[out]", merger.tempPath), merger.ffmpegArgs);
            Media.waitFor(() -> MainActivity.music1Path == null);
            assertEquals(Media.durationMs(longTrack), Media.durationMs(merger.outputPath), 100);
        }

        MainActivity.music1Path = longTrack;
        MainActivity.music2Path = shortTrack;
        MainActivity.delayPath = delay;
        AudioMerger once = new AudioMerger(main, 1, false, "once");
        assertFalse(once.filterReady);
        Media.waitFor(() -> MainActivity.music1Path == null);
        assertEquals(Media.durationMs(shortTrack), Media.durationMs(once.outputPath), 100);
    }

    /**
     * FirstActivity must list Merged newest first by modified time, showing the name without
     * ".mp3". Tapping the older row must send a view intent typed audio/mp3 with its FileProvider
     * URI.
     */
    @Test
    public void savedMixesListNewestFirstAndOpenInAPlayer() throws Exception {
        File merged = new File(storage, "Merged");
        merged.mkdirs();
        File old = new File(merged, "old.mp3");
        File recent = new File(merged, "recent.mp3");
        assertTrue(old.createNewFile() && recent.createNewFile());
        old.setLastModified(1_000_000_000L);
        recent.setLastModified(2_000_000_000L);

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals("recent", ((TextView) Media.row(first.toneList, 0).findViewById(R.id.pretv)).getText().toString());
        Media.row(first.toneList, 1).performClick();
        Intent view = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mp3", view.getType());
        assertEquals(FileProvider.getUriForFile(first, "zalledex.djnamemixer.provider", old), view.getData());
    }

    /**
     * Back must finish the mixer and reset both selections, so a fresh ringtone picker and a fresh
     * delay picker tick row 0.
     */
    @Test
    public void leavingTheMixerResetsTheRingtoneAndDelayTicks() {
        AudioSettings.selectedRingtone = 3;
        AudioSettings.selectedDelayIndex = 2;
        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());
        MusicFilesActivity files = Robolectric.buildActivity(MusicFilesActivity.class).setup().get();
        assertEquals(View.VISIBLE, tick(Media.row(files.musicList, 0)));
        DelaytimeActivity delays = Robolectric.buildActivity(DelaytimeActivity.class).setup().get();
        assertEquals(View.VISIBLE, tick(Media.row(delays.recyclerView, 0)));
    }
}
