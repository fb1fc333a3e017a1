/*
 * Starts the app as the launcher does and walks from the start screen to the three screens
 * reachable from home. Each activity is started through open, which runs its whole start-up, so a
 * crash in any start-up fails the test. The visible texts of the start screen, collected by texts,
 * are printed and must include "Start". open is also used by SecondTrackTest to start the recorder
 * screen from the intent MainActivity sent.
 */
package zalledex.djnamemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zalledex.djnamemixer.Activity.Home_activity;
import zalledex.djnamemixer.Activity.MainActivity;
import zalledex.djnamemixer.Activity.MyAlbumActivity;
import zalledex.djnamemixer.joiner.AudioFetcherActivity;

/**
 * The app as its launcher starts it. Run alone, it prints what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component. An intent without a component
        // makes getComponent return null, and this line then throws NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A view that is GONE or INVISIBLE ends the walk there, so its children are skipped even
        // if they are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Buttons are TextViews, so their labels such as "Start" are collected too. Empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first in index order, which gives the layout order of the
            // list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void launcherOpensHomeAndHomeOpensItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity from the manifest, so open can resolve its
        // class.
        Activity start = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        List<String> shown = texts(start.getWindow().getDecorView());
        for (String text : shown) {
            System.out.println(text);
        }
        assertTrue(shown.contains("Start"));

        start.findViewById(R.id.btn_start).performClick();
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(Home_activity.class.getName(), home.getComponent().getClassName());
        // The start screen finishes itself after starting home, so Back from home does not return
        // to it.
        assertTrue(start.isFinishing());

        Activity homeScreen = open(home);
        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.start, R.id.myalbum, R.id.mp3cutter};
        Class<?>[] screens = {MainActivity.class, MyAlbumActivity.class, AudioFetcherActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            homeScreen.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(homeScreen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each started screen is opened in turn, so its start-up is exercised as well as the
            // intent being checked.
            open(next);
        }
    }
}
