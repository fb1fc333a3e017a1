/*
 * Drives the joiner screens under Robolectric with real audio. Songs are made with ffmpeg in the
 * test's external Music folder and added as rows to a DeviceData provider registered under the
 * MediaStore authority, so the song list loads them as it would on a device. Tests follow the flow
 * from song list to selection to the output-name dialog to the merger screen, handing each started
 * intent or result on by hand. Waits run the main looper because list loading and ffmpeg threads
 * post their results there. The interruption tests use a twenty-minute silent WAV so the join is
 * still running when it is stopped.
 */
package zalledex.djnamemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import unnamed.AudioItem;
import unnamed.AudioUtils;
import unnamed.MergeItem;
import zalledex.djnamemixer.Activity.MyAlbumActivity;
import zalledex.djnamemixer.joiner.AudioFetcherActivity;
import zalledex.djnamemixer.joiner.AudioMergerActivity;
import zalledex.djnamemixer.joiner.MyService;
import zalledex.djnamemixer.joiner.SaveFileDialog;
import zalledex.djnamemixer.joiner.SelectAudioActivity;

@RunWith(RobolectricTestRunner.class)
public class JoinerTest {
    /**
     * Granted before loading and compared in order against the permission request, so both entries
     * and their order matter.
     */
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    Application app;
    DeviceData store;
    File music;

    @Before
    public void reset() throws Exception {
        // Must run before any activity is built: it clears static paths left by earlier tests and
        // points the output folder at this test's storage.
        Media.reset();
        app = RuntimeEnvironment.getApplication();
        store = Robolectric.setupContentProvider(DeviceData.class, MediaStore.AUTHORITY);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /**
     * Granting first skips the permission dialog. The hidden loading container marks the end of
     * the background load. A plain intent browses the songs, while the content action intent turns
     * the screen into a picker.
     */
    ActivityController<AudioFetcherActivity> songList(Intent intent) throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<AudioFetcherActivity> screen = Robolectric.buildActivity(AudioFetcherActivity.class, intent).setup();
        Media.waitFor(() -> screen.get().loadingContainer.getVisibility() != View.VISIBLE);
        return screen;
    }

    /**
     * A ListView holds children only for laid-out rows, so the row is scrolled in, the looper runs
     * layout, and the child index is taken relative to the first visible position; for example,
     * position 14 with row 5 first visible is child 9.
     */
    static View songRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The provider row gets the ffprobe duration and the real file size; "added" sets the order,
     * with the newest shown first.
     */
    String song(String name, double seconds, long added) throws Exception {
        String path = Media.tone(new File(music, name), seconds);
        store.song(path, Media.durationMs(path), new File(path).length(), added);
        return path;
    }

    /**
     * Runs twice, once per button. Cancel must finish the screen. OK must request both permissions
     * and keep the screen, and once the grant is delivered by hand the single song appears.
     */
    @Test
    public void withoutStorageAccessTheDialogExplainsAndOkAsksCancelCloses() throws Exception {
        song("alpha.mp3", 1, 1);
        for (int button : new int[]{R.id.btn_permission_cancel, R.id.btn_permission_ok}) {
            AudioFetcherActivity screen = Robolectric.buildActivity(AudioFetcherActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.msg_you_need_access_media), text(dialog.getWindow().getDecorView(), R.id.tv_permission_message));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.btn_permission_cancel, screen.isFinishing());
            if (button == R.id.btn_permission_ok) {
                assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
                shadowOf(app).grantPermissions(STORAGE);
                screen.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                Media.waitFor(() -> screen.listView.getCount() == 1);
            }
        }
    }

    /**
     * old.ogg, the zero-duration silent.mp3 and the ringtone marked not music must all be left
     * out: the list starts empty, and the fifteen rows counted later are the two named songs, "no
     * dot" and the twelve fillers.
     */
    @Test
    public void songListShowsMusicNewestFirstWithSizeAndTimeAndSearches() throws Exception {
        song("old.ogg", 1, 1);
        store.song("/nowhere/silent.mp3", 0, 10, 2);
        store.song("/nowhere/ringtone.mp3", 1000, 10, 3);
        ContentValues notMusic = new ContentValues();
        notMusic.put("is_music", 0);
        store.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, notMusic, "_data = ?", new String[]{"/nowhere/ringtone.mp3"});
        AudioFetcherActivity empty = songList(new Intent()).get();
        assertEquals(View.VISIBLE, empty.noAudioView.getVisibility());
        assertEquals(View.INVISIBLE, empty.listView.getVisibility());

        // Checks the display formats. 2,500,000 bytes shows as "2.5 MB", and 3,725,000 ms shows as
        // "62:05", with minutes not rolled into hours. 65,000 ms shows as "01:05", and the title
        // drops only the text after the last dot, so "short.song.mp3" becomes "short.song".
        store.song("/nowhere/long song.mp3", 3_725_000, 2_500_000, 20);
        store.song("/nowhere/short.song.mp3", 65_000, 999, 30);
        store.song("/nowhere/no dot", 1000, 10, 4);
        // The fillers make the list long enough to scroll. Sorted by added value, the order is
        // short.song (30), long song (20), the twelve fillers (10) and then "no dot" (4) at
        // position 14.
        for (int i = 0; i < 12; i++) {
            store.song("/nowhere/filler" + i + ".mp3", 1000, 1000, 10);
        }
        AudioFetcherActivity screen = songList(new Intent()).get();
        assertEquals(View.VISIBLE, screen.listView.getVisibility());
        assertEquals(15, screen.listView.getCount());
        View first = songRow(screen.listView, 0);
        assertEquals(Arrays.asList("short.song", "999 B", "01:05"), Arrays.asList(text(first, R.id.tv_title), text(first, R.id.tv_size), text(first, R.id.tv_duration)));
        View second = songRow(screen.listView, 1);
        assertEquals(Arrays.asList("long song", "2.5 MB", "62:05"), Arrays.asList(text(second, R.id.tv_title), text(second, R.id.tv_size), text(second, R.id.tv_duration)));

        assertEquals("no dot", text(songRow(screen.listView, 14), R.id.tv_title));
        assertTrue(screen.listView.getFirstVisiblePosition() > 0);
        // Clicking the toolbar must scroll back to the top; the scroll can take several looper
        // turns, hence the wait.
        screen.findViewById(R.id.toolbar).performClick();
        Media.waitFor(() -> screen.listView.getFirstVisiblePosition() == 0);

        // The search ignores case: "LONG" matches "long song" and filters the shared adapter down
        // to one row.
        screen.searchView.setQuery("LONG", false);
        assertEquals(1, screen.listView.getCount());
        assertEquals("long song", AudioFetcherActivity.audioAdapter.getItem(0).title);
    }

    /**
     * alpha (added 1) sits below beta (added 2), so row 1 opens the selection with alpha as its
     * first item.
     */
    @Test
    public void aSongOpensTheSelectionWhichAddsTakesOutAndAsksTheOutputName() throws Exception {
        song("alpha.mp3", 1, 1);
        song("beta.mp3", 2, 2);
        ActivityController<AudioFetcherActivity> first = songList(new Intent());
        AudioFetcherActivity songs = first.get();
        songRow(songs.listView, 1).performClick();
        Intent opened = shadowOf(songs).getNextStartedActivity();
        SelectAudioActivity selection = (SelectAudioActivity) StartTest.open(opened);
        assertEquals("alpha", selection.items.get(0).title);

        // Add must start the song list for a result with the content action. In that mode a click
        // picks the song and finishes; row 0 is beta, and its result is fed back to the selection
        // by hand.
        selection.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(selection).getNextStartedActivityForResult().intent;
        assertEquals(AudioFetcherActivity.contentAction, add.getAction());
        AudioFetcherActivity picker = songList(add).get();
        songRow(picker.listView, 0).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(selection).receiveResult(add, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, selection.adapter.getCount());
        assertEquals("beta", selection.items.get(1).title);

        // gamma is newest, so after the pause and resume reload it is row 0. Outside picker mode a
        // click must not finish the screen; it sends the song as JSON in the "item" extra.
        song("gamma.mp3", 1, 3);
        first.pause().resume();
        Media.waitFor(() -> songs.loadingContainer.getVisibility() != View.VISIBLE);
        songRow(songs.listView, 0).performClick();
        assertFalse(songs.isFinishing());
        assertEquals("gamma", new Gson().fromJson(shadowOf(songs).getNextStartedActivity().getStringExtra("item"), AudioItem.class).title);

        // Clicking a selected row removes it, so alpha goes and beta moves to index 0.
        ListView chosen = selection.findViewById(R.id.lv_selected);
        chosen.performItemClick(null, 0, 0);
        assertEquals(1, selection.items.size());
        assertEquals("beta", selection.items.get(0).title);

        selection.findViewById(R.id.btn_join).performClick();
        SaveFileDialog dialog = (SaveFileDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.path.startsWith(AudioUtils.outputDir));
        assertEquals(".mp3", dialog.extensionView.getText().toString());
    }

    /**
     * Builds a selection directly, with durations written as "00:0" plus the rounded seconds. For
     * example, a 1000 ms file gives (1000 + 500) / 1000 = 1, so "00:01". This format holds only
     * below ten seconds.
     */
    SelectAudioActivity selectionOf(String... paths) throws Exception {
        SelectAudioActivity selection = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
        for (String path : paths) {
            AudioItem item = new AudioItem(new File(path).getName(), "Someone");
            item.filePath = path;
            item.duration = "00:0" + (Media.durationMs(path) + 500) / 1000;
            selection.items.add(item);
        }
        return selection;
    }

    /**
     * Each refused name must show its toast and leave the dialog open. The accepted name is then
     * sent once with the OK button and once with the keyboard's Done action.
     */
    @Test
    public void outputNameIsCheckedThenTheJoinStartsWithItsExtras() throws Exception {
        String a = song("a.mp3", 1, 1), b = song("b.mp3", 2, 2);
        SelectAudioActivity selection = selectionOf(a, b);
        new File(AudioUtils.outputDir).mkdirs();
        new File(AudioUtils.outputDir, "taken.mp3").createNewFile();
        // Each pair is a name to type and the string resource name of the toast it must raise,
        // looked up by identifier.
        String[][] refused = {{"", "set_output_name"}, {"a:b", "choose_vaild_name"}, {"taken", "file_exist"}};
        for (boolean keyboard : new boolean[]{false, true}) {
            // A fresh dialog is needed each round because an accepted name dismisses the previous
            // one.
            SaveFileDialog dialog = new SaveFileDialog(selection, AudioUtils.outputDir + "Joined.mp3", new unnamed.SaveFileListener(selection));
            dialog.show();
            for (String[] name : refused) {
                dialog.fileNameEdit.setText(name[0]);
                dialog.findViewById(R.id.btn_ok).performClick();
                assertEquals(selection.getString(selection.getResources().getIdentifier(name[1], "string", selection.getPackageName())), ShadowToast.getTextOfLatestToast());
                assertTrue(dialog.isShowing());
            }
            dialog.fileNameEdit.setText("party" + keyboard);
            if (keyboard) {
                dialog.fileNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                dialog.findViewById(R.id.btn_ok).performClick();
            }
            assertFalse(dialog.isShowing());
            Intent join = shadowOf(selection).getNextStartedActivity();
            assertEquals(AudioMergerActivity.class.getName(), join.getComponent().getClassName());
            assertEquals(AudioUtils.outputDir + "party" + keyboard + ".mp3", join.getStringExtra("out"));
            assertEquals(Arrays.asList(a, b), join.getStringArrayListExtra("paths"));
            // 3000 comes from the item duration strings "00:01" and "00:02", not from the measured
            // file lengths.
            assertEquals(3000, join.getLongExtra("duration", 0));
            assertEquals(b, new Gson().fromJson(join.getStringExtra("data"), MergeItem[].class)[1].path);
        }
    }

    /**
     * Builds the extras the merger screen reads, matching those the selection was shown to send.
     */
    Intent joinOf(String out, long duration, String... paths) {
        MergeItem[] items = new MergeItem[paths.length];
        for (int i = 0; i < paths.length; i++) {
            items[i] = new MergeItem(paths[i], "song" + i);
        }
        return new Intent().putExtra("data", new Gson().toJson(items)).putExtra("out", out).putExtra("duration", duration)
                .putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(paths)));
    }

    /**
     * A successful join must start the service with the same output, write a file close to the sum
     * of the inputs, have it scanned, post the success notification and open the album. A text
     * file named .mp3 must instead end with the failure toast.
     */
    @Test
    public void joinRunsFfmpegThenScansNotifiesAndOpensTheAlbumOrTellsTheFailure() throws Exception {
        String a = song("a.mp3", 1, 1), b = song("b.mp3", 2, 2);
        String out = AudioUtils.outputDir + "joined.mp3";
        new File(AudioUtils.outputDir).mkdirs();
        AudioMergerActivity join = Robolectric.buildActivity(AudioMergerActivity.class, joinOf(out, 3000, a, b)).setup().get();
        assertEquals(out, shadowOf(app).getNextStartedService().getStringExtra("out"));
        Media.waitFor(join::isFinishing);
        // Allows 150 ms between the joined length and the sum of the two input lengths.
        assertEquals(Media.durationMs(a) + Media.durationMs(b), Media.durationMs(out), 150);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.merge_success_notif),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());

        String notAudio = new File(music, "notes.mp3").getPath();
        Media.run("sh", "-c", "echo text > '" + notAudio + "'");
        AudioMergerActivity failed = Robolectric.buildActivity(AudioMergerActivity.class, joinOf(out + "2", 1000, notAudio)).setup().get();
        Media.waitFor(failed::isFinishing);
        assertEquals(app.getString(R.string.merge_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With an 8000 ms total, "time=00:00:02.00" gives 2000 / 8000 = 25%, and the time text is
     * shown as written. A line without a time leaves the progress alone, and 9.5 s against 8 s
     * must stop at 100.
     */
    @Test
    public void progressFollowsFfmpegTimeAgainstTheTotal() {
        AudioMergerActivity join = Robolectric.buildActivity(AudioMergerActivity.class).setup().get();
        join.durationMs = 8000;
        AudioMergerActivity.parseProgress(join, "size=      64kB time=00:00:02.00 bitrate= 262.1kbits/s speed=40x");
        assertEquals(25, join.progressBar.getProgress());
        assertEquals("00:00:02.00", join.currentTimeView.getText().toString());
        AudioMergerActivity.parseProgress(join, "Stream #0:0: Audio: mp3, 22050 Hz");
        assertEquals(25, join.progressBar.getProgress());
        AudioMergerActivity.parseProgress(join, "size=     400kB time=00:00:09.50 bitrate= 262.1kbits/s");
        assertEquals(100, join.progressBar.getProgress());
    }

    /**
     * 1200 seconds of 8 kHz mono silence makes a join slow enough to interrupt partway through.
     */
    String longWav() throws Exception {
        String wav = new File(music, "long.wav").getPath();
        music.mkdirs();
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono", "-t", "1200", wav);
        return wav;
    }

    /**
     * Back must clear notifications but keep the screen. Cancel must finish it, delete the partial
     * output and post the cancelled notification. Once the ffmpeg process and merge thread end, no
     * failure toast may appear and the file must stay deleted.
     */
    @Test
    public void backWhileJoiningClearsNotificationsAndCancelStopsAndDeletes() throws Exception {
        String wav = longWav();
        String out = AudioUtils.outputDir + "long.mp3";
        new File(AudioUtils.outputDir).mkdirs();
        // 2,400,000 ms is two copies of the 1200 s WAV.
        AudioMergerActivity join = Robolectric.buildActivity(AudioMergerActivity.class, joinOf(out, 2_400_000, wav, wav)).setup().get();
        // Waiting for both progress and an existing output ensures the stop lands while the file
        // is being written.
        Media.waitFor(() -> join.progressBar.getProgress() > 0 && new File(out).exists());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A notification is posted first so its removal by back can be observed.
        join.notifier.showNotification("t", "x", "s", new Intent());
        join.onBackPressed();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(join.isFinishing());

        join.findViewById(R.id.btn_cancel).performClick();
        assertTrue(join.isFinishing());
        assertFalse(new File(out).exists());
        assertEquals(app.getString(R.string.merge_process_cancelled_notif),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        assertTrue(join.ffmpegProcess.waitFor(10, TimeUnit.SECONDS));
        join.mergeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(out).exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Four WAV copies (4,800,000 ms) keep ffmpeg busy while the activity lifecycle runs to
     * destroy, which must end the merge thread and leave no output.
     */
    @Test
    public void destroyingTheScreenDuringAJoinStopsItAndDeletesThePart() throws Exception {
        String wav = longWav();
        File out = new File(AudioUtils.outputDir, "gone.mp3");
        out.getParentFile().mkdirs();
        ActivityController<AudioMergerActivity> screen = Robolectric.buildActivity(AudioMergerActivity.class, joinOf(out.getPath(), 4_800_000, wav, wav, wav, wav)).setup();
        AudioMergerActivity join = screen.get();
        Media.waitFor(() -> join.progressBar.getProgress() > 0 && out.exists());
        screen.pause().stop().destroy();
        join.mergeThread.join();
        assertFalse(out.exists());
    }

    /**
     * Removing the task from the service must delete the output and clear notifications at once.
     * After the merge thread ends, no notification may be posted and no activity started.
     */
    @Test
    public void removingTheTaskDuringAJoinClearsNotificationsDeletesTheOutputAndReportsNothing() throws Exception {
        String wav = longWav();
        File out = new File(AudioUtils.outputDir, "part.mp3");
        out.getParentFile().mkdirs();
        AudioMergerActivity join = Robolectric.buildActivity(AudioMergerActivity.class, joinOf(out.getPath(), 4_800_000, wav, wav, wav, wav)).setup().get();
        Media.waitFor(() -> join.progressBar.getProgress() > 0 && out.exists());
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is built from the very intent the merger started, so it works on the same
        // output path.
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        join.notifier.showNotification("t", "x", "s", new Intent());
        service.onTaskRemoved(intent);
        assertFalse(out.exists());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        join.mergeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(join).getNextStartedActivity());
    }
}
