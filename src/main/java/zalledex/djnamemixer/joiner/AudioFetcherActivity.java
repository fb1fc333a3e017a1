/*
 * Lists the device's music from MediaStore so the user can pick a song, with a search box
 * filtering the list. onResume sets the storage permissions and either loads at once or asks for
 * them, and onRequestPermissionsResult loads once they are granted. loadAudio starts an
 * AudioLoadTask unless one is already running. The task hides the list behind a spinner, reads and
 * formats the rows off the main thread, then gives them to the shared adapter and lets
 * setListVisible choose between the list and the empty message. onDestroy cancels a load still in
 * flight.
 */
package zalledex.djnamemixer.joiner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalledex.djnamemixer.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.AudioAdapter;
import unnamed.AudioItem;
import unnamed.AudioUtils;
import unnamed.FontCache;
import unnamed.PermissionsManager;

/**
 * Screen listing the device's music for picking a song. The adapter and item list are static, so
 * each onCreate replaces those set by any earlier instance, and each onResume points the adapter
 * and the intent's action back at this instance's own.
 */
public class AudioFetcherActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
   public static String contentAction = "Get_Content";
   /**
    * Set from the launching intent in both onCreate and onResume.
    */
   public static String intentAction;
    public static AudioAdapter audioAdapter;
    public static ArrayList<AudioItem> audioItems;
    public PermissionsManager permissionsManager;
    /**
     * The AsyncTask returned by execute, kept so that loadAudio, the toolbar and onDestroy can
     * check its status.
     */
    public AsyncTask loadTask;
    public RelativeLayout loadingContainer;
    public TextView noAudioView;
    public ListView listView;
    public SearchView searchView;
    /**
     * Loads audio rows in the background; the owner activity is passed in so the query runs
     * against its content resolver.
     */
    private class AudioLoadTask extends AsyncTask {
        public final Activity activity;

        public AudioLoadTask(Activity owner) {
            activity = owner;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
            // The list and the empty message stay hidden while the spinner shows.
            listView.setVisibility(View.INVISIBLE);
            noAudioView.setVisibility(View.INVISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(Object result) {
            ArrayList<AudioItem> arrayList = (ArrayList<AudioItem>) result;
            String str = "";
            super.onPostExecute(arrayList);
            loadingContainer.setVisibility(View.INVISIBLE);
            // A null or empty result leaves the adapter's old items in place; only the visibility
            // call below runs.
            if (arrayList != null && arrayList.size() > 0) {
                // The previous first path is kept to tell whether a new song now heads the list;
                // with an empty adapter it stays empty.
                if (audioAdapter.getItems().size() > 0) {
                    str = audioAdapter.getItem(0).filePath;
                }
                audioAdapter.setItems(arrayList);
                boolean equals = str.equals(((AudioItem) arrayList.get(0)).filePath);
                // Rows come newest first, so a new file at the top that lies under
                // AudioUtils.outputDir scrolls the list back to it; a reload with the same first
                // item keeps the scroll position.
                if (!equals && ((AudioItem) arrayList.get(0)).filePath.startsWith(AudioUtils.outputDir)) {
                    listView.setSelection(0);
                }
            }
            // The spinner was hidden just above, so setListVisible acts here.
            AudioFetcherActivity.setListVisible(AudioFetcherActivity.this, audioAdapter.getItems().size() > 0);
        }

        @Override
        public Object doInBackground(Object... params) {
            return fetch(activity);
        }

        /**
         * Walks the cursor row by row into AudioItems; a null or empty cursor gives an empty list,
         * and the cursor is closed either way.
         */
        public final ArrayList<AudioItem> fetch(Activity owner) {
            ArrayList<AudioItem> arrayList = new ArrayList<>();
            // Returns only music rows with a non-zero duration whose type is not application/ogg,
            // sorted by date added, newest first.
            Cursor cursor = owner.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music = 1 AND mime_type <> 'application/ogg' AND duration <> 0", null, "date_added DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                    long durationMs = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    AudioItem item = new AudioItem(displayName, artist);
                    // The title is everything before the last dot, e.g. "a.b.mp3" gives "a.b". A
                    // name without a dot is kept whole.
                    int dot = displayName.lastIndexOf('.');
                    item.title = dot < 0 ? displayName : displayName.substring(0, dot);
                    item.filePath = path;
                    long sizeBytes = (long) cursor.getInt(cursor.getColumnIndexOrThrow("_size"));
                    String str = "";
                    // Sizes under 1000 show in bytes; larger ones use decimal units, with the
                    // exponent being floor(log base 1000). For 1,500,000 bytes the exponent is 2,
                    // which picks 'M' and 1500000 / 1000^2, so "1.5 MB"; 999 gives "999 B".
                    if (sizeBytes < 1000) {
                        item.size = sizeBytes + " B";
                    } else {
                        double bytes = (double) sizeBytes;
                        int exponent = (int) (Math.log(bytes) / Math.log(1000.0d));
                        StringBuilder sb = new StringBuilder();
                        sb.append(str);
                        sb.append("kMGTPE".charAt(exponent - 1));
                        sb.append("");
                        item.size = String.format("%.1f %sB", Double.valueOf(bytes / Math.pow(1000.0d, (double) exponent)), sb.toString());
                    }
                    // Minutes, then the seconds left over: 125000 ms gives 2 minutes and 125 - 120
                    // = 5 seconds, so "02:05". Minutes above 99 print with more digits.
                    item.duration = String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(durationMs)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)))});
                    arrayList.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return arrayList;
        }
    }

    /**
     * Static accessor the toolbar's click listener uses to read loadTask.
     */
    public static AsyncTask getLoadTask(AudioFetcherActivity audioFetcherActivity) {
        return audioFetcherActivity.loadTask;
    }

    /**
     * Does nothing while the spinner shows, so a result cannot reveal the list over it; otherwise
     * exactly one of the list and the empty message is visible.
     */
    public static void setListVisible(AudioFetcherActivity audioFetcherActivity, boolean z) {
        if (audioFetcherActivity.loadingContainer.getVisibility() != View.VISIBLE) {
            if (z) {
                audioFetcherActivity.listView.setVisibility(View.VISIBLE);
                audioFetcherActivity.noAudioView.setVisibility(View.INVISIBLE);
                return;
            }
            audioFetcherActivity.listView.setVisibility(View.INVISIBLE);
            audioFetcherActivity.noAudioView.setVisibility(View.VISIBLE);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audiofetcheractivity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Replaces the shared FontCache typeface each time the screen is created.
        FontCache.typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), FontCache.assetPath);
        loadingContainer = findViewById(R.id.loading_container);
        listView = findViewById(R.id.lv_audio);
        noAudioView = findViewById(R.id.tv_no_audio);

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        toolbarTitle.setText("Select Song");
        toolbar.setSoundEffectsEnabled(false);
        toolbar.setOnClickListener(new Toolbar.OnClickListener() {
            public void onClick(View view) {
                // A tap on the toolbar scrolls to the top, but only when there are items and a
                // load has been started and is no longer running.
                if (listView != null && audioAdapter.getItems().size() > 0 && getLoadTask(AudioFetcherActivity.this) != null && !getLoadTask(AudioFetcherActivity.this).getStatus().equals(AsyncTask.Status.RUNNING)) {
                    listView.setSelection(0);
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        permissionsManager = new PermissionsManager(this);
        permissionsManager.finishOnCancel = true;
        // A fresh list and adapter are bound to this screen's ListView.
        audioItems = new ArrayList<>();
        audioAdapter = new AudioAdapter(this, audioItems, this);
        listView.setAdapter(audioAdapter);
        intentAction = getIntent().getAction();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The search box filters the list as the user types.
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        menu.add(R.string.search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Only a running load is cancelled; a finished one is left alone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * Each keystroke re-filters the adapter; returning true marks the query as handled.
     */
    public boolean onQueryTextChange(String str) {
        audioAdapter.filter(str);
        return true;
    }

    public boolean onQueryTextSubmit(String str) {
        // getCurrentFocus is null when no view has focus; the resulting NullPointerException is
        // swallowed so the filter below still runs.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException unused) {
        }
        audioAdapter.filter(str);
        return true;
    }

    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // The support library hands a fragment's request on to that fragment.
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Only the first permission's result decides whether to load.
        if (iArr.length > 0 && iArr[0] == PackageManager.PERMISSION_GRANTED) {
            loadAudio();
        }
    }

    public void onResume() {
        super.onResume();
        audioAdapter = (AudioAdapter) listView.getAdapter();
        intentAction = getIntent().getAction();
        // Both storage permissions are asked for together; the result handler loads when the first
        // one is granted, whatever the request code.
        permissionsManager.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (permissionsManager.hasPermissions()) {
            // searchView is null until the options menu is created; collapsing it closes an open
            // search box before the list reloads.
            if (searchView != null) {
                searchView.onActionViewCollapsed();
            }
            loadAudio();
            return;
        }
        permissionsManager.requestPermissions(getString(R.string.msg_you_need_access_media), 1);
    }

    public void loadAudio() {
        // A second call while a load runs is ignored, so onResume and a permission grant arriving
        // close together start only one task.
        if (loadTask == null || !loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            // execute returns the task itself, which is stored for the status checks.
            loadTask = new AudioLoadTask(this).execute(new Void[0]);
        }
    }
}
