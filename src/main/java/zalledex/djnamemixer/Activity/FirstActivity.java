/*
 * Lists the files in the app's "Merged" folder on external storage as a one-column list and opens
 * a tapped entry in an outside audio player. onCreate fills the static names list once, sorted
 * with FileComparator and passed through AudioSettings.baseName, then hands it to RingAdapter,
 * which reads names for its count and labels. A tap rebuilds the file path from mergedPath, the
 * stored name and ".mp3", so mergedPath and names must be set before any row is bound.
 */
package zalledex.djnamemixer.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalledex.djnamemixer.BuildConfig;
import zalledex.djnamemixer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.AudioSettings;
import unnamed.FileComparator;

public class FirstActivity extends AppCompatActivity {

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd hh:mm:ss", Locale.getDefault());
    /**
     * Static and shared by every instance, so it is cleared at the start of each onCreate to keep
     * a recreated activity from appending duplicates.
     */
    public static ArrayList<String> names = new ArrayList<>();
    public String mergedPath;
    public RecyclerView toneList;
    public RingAdapter adapter;

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_first);
        toneList = (RecyclerView) findViewById(R.id.recyleToneList);

        try {
            names.clear();
            // The folder name comes from the app_name string resource, giving <external
            // storage>/<app name>/Merged.
            String name = "/" + getResources().getString(R.string.app_name);
            mergedPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + name + "/Merged";

            File directory = new File(mergedPath);
            // listFiles returns null when the folder is missing or cannot be read; Arrays.sort
            // then throws NullPointerException, the empty catch absorbs it, and names stays empty,
            // so the list shows no rows.
            File[] files = directory.listFiles();

            Arrays.sort(files, new FileComparator(this));
            for (File file : files) {
                names.add(AudioSettings.baseName(file.getName()));
            }

        } catch (NullPointerException e) {
        }
        adapter = new RingAdapter();
        // A span count of 1 with vertical orientation gives a plain single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        toneList.setLayoutManager(layoutManager);
        toneList.setAdapter(adapter);

    }

    class RingAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return names.size();
        }


        @Override
        @SuppressLint("WrongConstant")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            RingViewHolder ringViewHolder = (RingViewHolder) holder;
            ringViewHolder.label.setText(names.get(position));
            // Odd positions (1, 3, ...) get the translucent aqua background and even positions (0,
            // 2, ...) get white; both branches set a color, so a recycled row never keeps its
            // previous stripe.
            if (position % 2 == 1) {
                ringViewHolder.row.setBackgroundColor(FirstActivity.this.getResources().getColor(R.color.AquaGreenTrans));
            } else ringViewHolder.row.setBackgroundColor(FirstActivity.this.getResources().getColor(R.color.white));


            // A new listener is set on every bind and replaces the one left from the row's earlier
            // use.
            ringViewHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = mergedPath;
                    String filename = names.get(position);
                    // The ".mp3" suffix is added here, so a tap only finds the file when its name
                    // on disk is the label plus that extension.
                    File file = new File(path + "/" + filename+".mp3");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    intent.setFlags(flags);
                    // On API 22 and later the file is passed as a content URI from the
                    // FileProvider registered under the application ID plus ".provider"; older
                    // versions get a plain file URI.
                    if ((int) Build.VERSION.SDK_INT >= 22) {
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), BuildConfig.APPLICATION_ID + ".provider", file);
                        intent.setDataAndType(uri, "audio/mp3");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
                    }
                    // Lets the receiving player read the content URI without needing its own
                    // storage permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                }
            });


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new RingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_item, null));
        }

        /**
         * Holds the row container, which takes the stripe color and the click listener, and the
         * label that shows the file name.
         */
        public class RingViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout row;
            public TextView label;

            public RingViewHolder(View itemView) {
                super(itemView);
                row = itemView.findViewById(R.id.rel);
                label = itemView.findViewById(R.id.pretv);

            }
        }
    }


}
