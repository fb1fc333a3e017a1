/*
 * Drives the start, home and album screens through Robolectric and checks which activity each
 * action opens. Media.reset runs before each test. DeviceData instances registered under the media
 * and contacts authorities hold the rows that the album's row options write to. started reads the
 * next launched intent, so successive checks take started activities in launch order.
 */
package zalledex.djnamemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import unnamed.AudioJoinerAdapter;
import unnamed.AudioUtils;
import unnamed.HomeAdListener;
import zalledex.djnamemixer.Activity.FirstActivity;
import zalledex.djnamemixer.Activity.Home_activity;
import zalledex.djnamemixer.Activity.MyAlbumActivity;
import zalledex.djnamemixer.Splesh.Secondstart_activity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app;

    @Before
    public void reset() throws Exception {
        Media.reset();
        app = RuntimeEnvironment.getApplication();
    }

    static String started(android.app.Activity activity) {
        // Takes the oldest unread started intent. If nothing was started it gets null, and
        // getComponent then throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startScreenOpensTheSavedMixesAndTheAppLinks() {
        // setup() runs create, start and resume, so the buttons and the list are ready to click.
        Secondstart_activity start = Robolectric.buildActivity(Secondstart_activity.class).setup().get();
        start.findViewById(R.id.btn_mixes).performClick();
        assertEquals(FirstActivity.class.getName(), started(start));

        RecyclerView apps = start.findViewById(R.id.app_list);
        // Row 0 shows the first entry of app_names.
        assertEquals("DJ Name Mixer", ((TextView) Media.row(apps, 0).findViewById(R.id.pretv)).getText().toString());
        Media.row(apps, 0).performClick();
        Intent link = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=zalledex.djnamemixer", link.getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // nothing handles, so this tap must end in the toast instead.
        shadowOf(app).checkActivities(true);
        Media.row(apps, 0).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsNoAdLoadsTheNextWhenOneClosesAndBackOpensTheStart() {
        Home_activity home = Robolectric.buildActivity(Home_activity.class).setup().get();
        // Keeps the ad request made during setup, to compare after an ad closes.
        Bundle firstRequest = home.interstitial.delegate.lastRequest;
        home.findViewById(R.id.start).performClick();
        // With no ad loaded, Start shows none and isReady stays false.
        assertFalse(home.interstitial.isReady());

        new HomeAdListener(home).onAdClosed();
        // Closing an ad builds a new request, so lastRequest is a different object.
        assertNotSame(firstRequest, home.interstitial.delegate.lastRequest);

        // Back both finishes home and starts the start screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(Secondstart_activity.class.getName(), started(home));
    }

    /**
     * Writes a tone file for each name into outputDir before the album is created, so its list
     * picks them up.
     */
    MyAlbumActivity album(String... names) throws Exception {
        for (String name : names) {
            Media.tone(new File(AudioUtils.outputDir, name), 1);
        }
        return Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
    }

    @Test
    public void albumPageListsTheJoinedSongsAndBackOpensHome() throws Exception {
        // The files are written b then a but listed a then b, so the list doesn't follow write
        // order.
        MyAlbumActivity album = album("b.mp3", "a.mp3");
        assertEquals("Mp3 Joiner", album.tabLayout.getTabAt(0).getText().toString());
        ListView list = album.findViewById(R.id.lvMyCreation);
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        album.onBackPressed();
        assertTrue(album.isFinishing());
        assertEquals(Home_activity.class.getName(), started(album));
    }

    /** Opens the row's options and picks one. */
    static void option(ListView list, int row, int option) {
        // Tapping a row opens its options dialog, and clickOnItem picks one by index. In the test
        // below, 0 plays, 1 sets the ringtone, 2 assigns a contact and 3 sets the notification
        // sound.
        list.getChildAt(row).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(option);
    }

    @Test
    public void rowOptionsPlaySetTheRingtonesAndAssignAContact() throws Exception {
        // The media provider ends up holding b's notification row, and the contacts provider holds
        // Alex for the contact list.
        DeviceData media = Robolectric.setupContentProvider(DeviceData.class, MediaStore.AUTHORITY);
        DeviceData contacts = Robolectric.setupContentProvider(DeviceData.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Alex");
        // Alex is the only contact, so item 0 of the contact list is Alex.
        contacts.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        MyAlbumActivity album = album("a.mp3", "b.mp3");
        ListView list = album.findViewById(R.id.lvMyCreation);
        String a = new File(AudioUtils.outputDir, "a.mp3").getPath();
        String b = new File(AudioUtils.outputDir, "b.mp3").getPath();

        option(list, 0, 0);
        AudioJoinerAdapter adapter = (AudioJoinerAdapter) list.getAdapter();
        // Option 0 starts the adapter's player on the file of the tapped row.
        assertEquals(State.STARTED, shadowOf(adapter.player).getState());
        assertEquals(DataSource.toDataSource(a), shadowOf(adapter.player).getDataSource());

        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With write-settings denied, setting a ringtone opens the manage-write-settings screen
        // for a result with request code 200 instead.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        option(list, 1, 1);
        ShadowActivity.IntentForResult settings = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(200, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // Once the permission is allowed, the same option stores b's file URI as the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        option(list, 1, 1);
        assertEquals(Uri.fromFile(new File(b)).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        option(list, 0, 2);
        // Item 0 picks Alex, whose custom_ringtone then holds a's file URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Cursor alex = contacts.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"custom_ringtone"}, null, null, null);
        assertTrue(alex.moveToFirst());
        assertEquals(Uri.fromFile(new File(a)).toString(), alex.getString(0));

        // After option 3, b's media row has is_notification set to 1. The notification setting
        // holds the media content URI with that row's id appended.
        option(list, 1, 3);
        Cursor tone = media.query(MediaStore.Audio.Media.getContentUriForPath(b), new String[]{"_id", "is_notification"}, "_data = ?", new String[]{b}, null);
        assertTrue(tone.moveToFirst());
        assertEquals(1, tone.getInt(1));
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(b) + "/" + tone.getLong(0),
                Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
    }
}
