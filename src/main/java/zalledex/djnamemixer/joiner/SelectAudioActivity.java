/*
 * Holds the ordered list of songs to join and hands them to AudioMergerActivity. Songs arrive as
 * Gson JSON of AudioItem in an "item" extra, first from the launching intent and later from
 * AudioFetcherActivity results. Every add or removal rebuilds the shown rows from items. Join
 * opens SaveFileDialog with a timestamped default path. startMerge reads outputPath, so
 * setOutputPath must run before it.
 */
package zalledex.djnamemixer.joiner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import zalledex.djnamemixer.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioItem;
import unnamed.AudioUtils;
import unnamed.MergeItem;
import unnamed.SaveFileListener;

/**
 * The songs chosen for a join, starting with the one in the "item" extra. Add song picks another
 * through AudioFetcherActivity, a tap on a song takes it out, and Join asks for the output name.
 */
public class SelectAudioActivity extends AppCompatActivity {
    /**
     * Marks results that come back from AudioFetcherActivity; onActivityResult ignores any other
     * code.
     */
    public static final int REQUEST_SONG = 1;
    /**
     * This is the join order itself; the adapter only mirrors it as strings, one row per item in
     * the same order.
     */
    public ArrayList<AudioItem> items = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    /**
     * Null until setOutputPath runs; startMerge uses it without a check.
     */
    public String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the index in items because showItems adds rows in list
                // order. Removing and then redrawing keeps the two in step.
                items.remove(position);
                showItems();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectAudioActivity.this, AudioFetcherActivity.class).setAction(AudioFetcherActivity.contentAction), REQUEST_SONG);
            }
        });
        findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default name is outputDir + "Joined_" + current millis + ".mp3", so two
                // joins in different milliseconds get different names.
                new SaveFileDialog(SelectAudioActivity.this, AudioUtils.outputDir + "Joined_" + System.currentTimeMillis() + ".mp3", new SaveFileListener(SelectAudioActivity.this)).show();
            }
        });
        // The launching intent's "item" extra becomes the first song; without it the list starts
        // empty.
        addItem(getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data adds nothing.
        if (requestCode == REQUEST_SONG && resultCode == RESULT_OK && data != null) {
            addItem(data);
        }
    }

    public void addItem(Intent intent) {
        // A missing extra is skipped without a message; a string that isn't valid JSON makes Gson
        // throw.
        String song = intent.getStringExtra("item");
        if (song != null) {
            items.add(new Gson().fromJson(song, AudioItem.class));
            showItems();
        }
    }

    public void showItems() {
        // Clearing first makes this a full rebuild. For example, title "Intro" with duration
        // "03:15" shows as "Intro  03:15", with two spaces.
        adapter.clear();
        for (AudioItem item : items) {
            adapter.add(item.title + "  " + item.duration);
        }
    }

    public static void setOutputPath(SelectAudioActivity activity, String path) {
        activity.outputPath = path;
    }

    /**
     * Starts the join of the chosen songs into outputPath, with their total length in ms.
     */
    public static void startMerge(SelectAudioActivity activity) {
        // Each song yields a MergeItem and its path at the same index, so both collections follow
        // the join order.
        MergeItem[] mergeItems = new MergeItem[activity.items.size()];
        ArrayList<String> paths = new ArrayList<>();
        long duration = 0;
        for (int i = 0; i < mergeItems.length; i++) {
            AudioItem item = activity.items.get(i);
            mergeItems[i] = new MergeItem(item.filePath, item.title);
            paths.add(item.filePath);
            // Each duration string is read with the mm:ss pattern and added to the running total.
            duration += AudioUtils.parseTime("mm:ss", item.duration);
        }
        // Creates the output folder if it doesn't exist yet; the result of mkdirs isn't checked.
        // The path must have a parent directory.
        new File(activity.outputPath).getParentFile().mkdirs();
        // The merger gets the items as JSON, the output path, the total duration and the input
        // paths. With no songs, the arrays are empty and the duration is 0.
        activity.startActivity(new Intent(activity, AudioMergerActivity.class)
                .putExtra("data", new Gson().toJson(mergeItems))
                .putExtra("out", activity.outputPath)
                .putExtra("duration", duration)
                .putStringArrayListExtra("paths", paths));
    }
}
