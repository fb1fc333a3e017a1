/*
 * Lists songs by title, size and duration, with a text search that narrows what is shown. allItems
 * holds every loaded song and items the matching subset; filter rebuilds items from allItems and
 * refreshes the list, and setItems swaps the full list while keeping the last query. A row's tap
 * serializes its song with Gson and either returns it as the activity's result or passes it on to
 * the next screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import zalledex.djnamemixer.R;
import zalledex.djnamemixer.joiner.AudioFetcherActivity;
import zalledex.djnamemixer.joiner.SelectAudioActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The joiner's song list. A tap returns the song to the screen that asked for one, or else opens
 * SelectAudioActivity with it; the song travels as Gson text in the "item" extra.
 */
public class AudioAdapter extends BaseAdapter {
    public final Context context;
    public final Activity activity;
    /**
     * Every song loaded, and those of them that the search shows.
     */
    public ArrayList<AudioItem> allItems;
    public ArrayList<AudioItem> items;
    public String query = "";

    public AudioAdapter(Context context, ArrayList<AudioItem> items, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Both fields start as the same list; filter later gives items a list of its own, so a
        // search never changes allItems.
        this.allItems = items;
        this.items = items;
    }

    public ArrayList<AudioItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AudioItem> items) {
        allItems = items;
        // Reapplying the stored query keeps the search in force across reloads; with the initial
        // empty query every song passes.
        filter(query);
    }

    /**
     * Shows the songs whose title holds the text, in any case.
     */
    public void filter(String text) {
        query = text;
        items = new ArrayList<>();
        for (AudioItem item : allItems) {
            // Both sides are lowercased in the default locale, and an empty text is contained in
            // any title, so it shows all; e.g. "MIX" matches "my mix.mp3".
            if (item.title.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused; only its texts and click listener are rebound.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false);
        }
        final AudioItem item = getItem(position);
        TextView title = view.findViewById(R.id.tv_title);
        title.setTypeface(FontCache.typeface);
        title.setText(item.title);
        ((TextView) view.findViewById(R.id.tv_size)).setText(item.size);
        ((TextView) view.findViewById(R.id.tv_duration)).setText(item.duration);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String song = new Gson().toJson(item);
                // The two static actions of AudioFetcherActivity decide between returning a result
                // and opening a new screen.
                if (AudioFetcherActivity.contentAction.equals(AudioFetcherActivity.intentAction)) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("item", song));
                    activity.finish();
                } else {
                    activity.startActivity(new Intent(activity, SelectAudioActivity.class).putExtra("item", song));
                }
            }
        });
        return view;
    }
}
