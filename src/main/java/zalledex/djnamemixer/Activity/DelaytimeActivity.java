/*
 * Shows a fixed list of seven delay lengths and, when a row is tapped, makes sure the matching
 * sound from the app's raw resources exists on external storage, then records its path and label
 * in MainActivity's static fields and closes. The adapter reads the two parallel static arrays and
 * the shared AudioSettings.selectedDelayIndex to draw a tick beside the current choice. A tapped
 * row first builds the target path and copies the raw sound only when that file is missing. Only
 * after that does it store the chosen index. If copying fails, the path and label are cleared and
 * the screen stays open.
 */
package zalledex.djnamemixer.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalledex.djnamemixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AudioSettings;

public class DelaytimeActivity extends AppCompatActivity {

//============================================================================================
    // Widget GUI Declaration
//============================================================================================
    public RecyclerView recyclerView;
    public DelaytimeAdapter adapter;
    public RelativeLayout backLayout;
    public FloatingActionButton fab;

//============================================================================================
    // Internal Variable declaration
//============================================================================================

    public static int[] delayResIds = {R.raw.s2,R.raw.s5,R.raw.s10,R.raw.s15,R.raw.s20,R.raw.s30,R.raw.s60};
    /**
     * Parallel to delayResIds: the label at index i names the sound at index i, so both arrays
     * must keep the same length and order. The row count comes from delayResIds and each label is
     * read at that same position.
     */
    public static String[] delayLabels = {"2 Seconds", "5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds", "30 Seconds", "60 Seconds"};

    @SuppressLint({"RestrictedApi", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files2);
        recyclerView = (RecyclerView) findViewById(R.id.musicListRV);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        TextView nextTV = (TextView) findViewById(R.id.nextTV);
        backLayout = (RelativeLayout) findViewById(R.id.back);


        adapter = new DelaytimeAdapter();
        fab.setVisibility(View.GONE);

//============================================================================================
    // Back button closes the activity
//============================================================================================

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelaytimeActivity.this.finish();
            }
        });

        //============================================================================================
        // RecyclerView setup
        //============================================================================================

        recyclerView.setHasFixedSize(true);
        // A vertical, non-reversed list; setHasFixedSize above tells RecyclerView that the view's
        // own size does not change when rows change.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies a raw resource to fileName in 1024-byte chunks and returns fileName unchanged. Both
     * streams are closed in the finally block, so a failed open, read or write still closes them
     * before the IOException reaches the caller.
     */
    public static String copyRawResource(DelaytimeActivity context, int resId, String fileName) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        FileOutputStream out = null;

        byte[] buff = new byte[1024];
        int read = 0;

        try {
            out = new FileOutputStream(fileName);
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // bytes actually read, so a final partial chunk of, say, 300 bytes writes 300 bytes,
            // not the full 1024-byte buffer.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        return fileName;
    }

    /**
     * Deletes each direct entry of dir by name and does nothing when dir is not a directory;
     * File.delete does not remove a subdirectory that still holds files.
     */
    public void clearDirectory(File dir){
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (String file : children) {
                new File(dir, file).delete();
            }
        }
    }

    /**
     * One row per delay sound, built from the enclosing activity's static arrays; the click
     * handler also uses the activity's getString, finish and copy helpers.
     */
    class DelaytimeAdapter extends RecyclerView.Adapter {

        public class DelaytimeViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView, tickedIcon;
            public RelativeLayout rowLayout;
            public TextView titleText;

            @SuppressLint("WrongConstant")
            public DelaytimeViewHolder(View itemView) {
                super(itemView);

//============================================================================================
    // Widget GUI Initialization
//============================================================================================

                rowLayout = (RelativeLayout) itemView.findViewById(R.id.rel);
                RelativeLayout play = (RelativeLayout) itemView.findViewById(R.id.playPause);
                titleText = (TextView) itemView.findViewById(R.id.pretv);
                RelativeLayout more = (RelativeLayout) itemView.findViewById(R.id.more);
                tickedIcon = (ImageView) itemView.findViewById(R.id.ticked);
                imageView = (ImageView) itemView.findViewById(R.id.img);
                imageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {

//============================================================================================
    // One row per delay sound
//============================================================================================

            return delayResIds.length;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            DelaytimeViewHolder viewHolder = (DelaytimeViewHolder) holder;

            viewHolder.titleText.setText(delayLabels[position]);

            // Both branches set the visibility because row holders are recycled; otherwise a
            // reused row could keep a tick from an earlier position.
            if (AudioSettings.selectedDelayIndex == position) {
                viewHolder.tickedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tickedIcon.setVisibility(View.GONE);
            }

//============================================================================================
    // RecyclerView ClickListener Implementation
//============================================================================================

            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path takes the form <external storage>/<app name>/.Silence/<resource
                    // id>.mp3. It is stored before the copy, so the catch below must clear it
                    // again when copying fails.
                    MainActivity.delayPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + delayResIds[position] + ".mp3";
                    MainActivity.delayName = delayLabels[position];
                    String filePath = MainActivity.delayPath;

//IF input echo silence sound file is not copied from raw then it will be copy from raw folder in another folder
                    File silenceFile = new File(filePath);
                    // The copy runs only when that file is missing; when it already exists, the
                    // folder is neither created nor cleared, and the existing file is reused.
                    if (!silenceFile.exists()) {

                        // mkdir creates only one level, so the app folder must exist before
                        // .Silence can be made inside it.
                        File path = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name));
                        if(!path.exists()){
                            path.mkdir();
                        }


                        File dir = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/.Silence");
                        if(!dir.exists()){
                            dir.mkdir();
                        }

                        // If mkdir failed, clearing is skipped; the copy below then fails to open
                        // its output, throws an IOException and reaches the catch.
                        if(dir.exists()){
                            // Earlier copies of other delay sounds are deleted first, so the
                            // folder does not gather one file per choice.
                            clearDirectory(dir);
                        }

                        String fileName = delayResIds[position] + ".mp3";

                            try {
                            // The target is built from the same folder and name as filePath, so
                            // after a successful copy silenceFile exists and later taps on this
                            // row skip copying.
                            copyRawResource(DelaytimeActivity.this, delayResIds[position], dir.getAbsolutePath()+File.separator + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy is no delay: its partial file goes, the folder was
                            // emptied, so no delay is set, and the screen stays open.
                            silenceFile.delete();
                            MainActivity.delayPath = MainActivity.delayName = null;
                            return;
                        }
                    }
//============================================================================================
    // Finish the activity, remember the chosen delay and refresh the list
//============================================================================================

                            finish();
                            // finish() only asks the activity to close, so these lines still run.
                            // The stored index moves the tick to this row the next time the list
                            // is bound, and notifyDataSetChanged rebinds every row.
                            AudioSettings.selectedDelayIndex = position;
                            DelaytimeAdapter.this.notifyDataSetChanged();
                }
            });


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use recycle_items2 and are inflated without a parent view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items2, null);
            return new DelaytimeViewHolder(view);
        }
    }

}
