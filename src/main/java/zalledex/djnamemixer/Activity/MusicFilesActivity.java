/*
 * Lets the user pick the first track, stored in MainActivity.music1Path and music1Name, either
 * from a list of ringtones bundled as raw resources or from any audio file chosen through the
 * system picker. Each list row is bound from ringtoneNames, and a tap copies the matching raw
 * resource into a hidden .Ringtones folder under the app's folder on external storage. The tap
 * also records the row in AudioSettings.selectedRingtone and closes the screen. The floating
 * button starts an ACTION_GET_CONTENT pick with request code 1, and onActivityResult turns the
 * returned URI into a file path. Row 0 clears the first track instead of setting one.
 */
package zalledex.djnamemixer.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
import unnamed.FileUtils;

public class MusicFilesActivity extends AppCompatActivity {

    // Index 0 ("None") clears the selected ringtone
    public static String ringtoneNames[] = {"None","Alone","Army Wizard","Beats Mix",
            "Disco Remix","DJ Hakki","DJ Mix","DJ Remix","Middle DJ Snake","Mix","Naagin",
            "New DJ Effect","Nice Tone","Remix","Shenai","Techno","Tiesto","Usher"};
    /**
     * Parallel to ringtoneNames, index for index, with 18 entries each; getItemCount uses this
     * array's length, so both arrays must stay the same size or binding the last rows fails. Entry
     * 0 holds no resource and is never copied.
     */
    public int[] rawResIds
            = new int[] {0,R.raw.alone,R.raw.armywizard,R.raw.beatsmix,
            R.raw.discoremix,R.raw.djhakki,R.raw.djmixx,R.raw.djremix,R.raw.middledjsnake
            ,R.raw.mix,R.raw.nagin,R.raw.newdjeffect,R.raw.nicetone,R.raw.remix,R.raw.shenai
            ,R.raw.techno,R.raw.tiesto,R.raw.usher};
    public RelativeLayout backButton;
    public RecyclerView musicList;
    public RecycleAdapter adapter;
    public FloatingActionButton fab;
    /**
     * Holds the URI returned by the picker in onActivityResult.
     */
    public Uri selectedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);
        musicList = (RecyclerView) findViewById(R.id.musicListRV);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        TextView nextText = (TextView)findViewById(R.id.nextTV);
        backButton = (RelativeLayout) findViewById(R.id.back);
        adapter = new RecycleAdapter();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("audio/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the one onActivityResult checks for; any other code is passed
                // straight to super.
                startActivityForResult(photoPickerIntent, 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false));
        musicList.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick has a result code other than RESULT_OK and leaves music1 and the screen
        // as they are.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedUri = intent.getData();

            try {
                RingtoneManager.getRingtone(this,selectedUri).getTitle(this);

                // Any exception from opening, resolving or cutting the path skips finish(), so the
                // screen stays open and music1 is left unchanged.
                String path = FileUtils.getPath(getApplicationContext(),intent.getData());
                // The display name is the text after the last slash; for example,
                // "/storage/emulated/0/Music/song.mp3" gives "song.mp3".
                MainActivity.music1Name = path.substring( path.lastIndexOf("/")+ 1 );
                MainActivity.music1Path = path;

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ImageView tickedIcon;
            public RelativeLayout relLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                relLayout = (RelativeLayout) itemView.findViewById(R.id.rel);
                RelativeLayout playPause = (RelativeLayout) itemView.findViewById(R.id.playPause);
                nameText = (TextView) itemView.findViewById(R.id.pretv);
                RelativeLayout morie = (RelativeLayout) itemView.findViewById(R.id.more);
                tickedIcon = (ImageView) itemView.findViewById(R.id.ticked);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);
            return new ViewHolder(view);
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onBindViewHolder(RecycleAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.nameText.setText(ringtoneNames[position]);
            // The tick marks only the row equal to AudioSettings.selectedRingtone, so at most one
            // row shows it after each rebind.
            if (AudioSettings.selectedRingtone == position) {
                holder.tickedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tickedIcon.setVisibility(View.GONE);
            }
            holder.relLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy is named by the integer resource id plus ".mp3", so an existing
                    // file from an earlier tap on the same row is reused. Row 0 also gets a path
                    // here, but it is cleared again below.
                    MainActivity.music1Path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones" + File.separator + rawResIds[position] +".mp3";
                    MainActivity.music1Name = ringtoneNames[position];
                    String pathSelected = MainActivity.music1Path;
                    File file = new File(pathSelected);
                    // Copy the bundled ringtone to external storage if it is not there yet. "None"
                    // has no resource to copy.
                    if (position != 0 && !file.exists()) {
                        File rootFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!rootFile.exists()) {
                            rootFile.mkdir();
                        }
                        File file2 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones");
                        if (!file2.exists()) {
                            file2.mkdir();
                        }

                        // Emptying the folder leaves at most the ringtone being copied now, so an
                        // earlier choice is deleted and is copied again when it is picked later.
                        if (file2.exists()){
                            clearDirectory(file2);
                        }

                        String fileName = rawResIds[position] +".mp3";
                        try {
                            copyRawResource(MusicFilesActivity.this, rawResIds[position], file2.getAbsolutePath() + File.separator + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy is no first track: its partial file goes, the folder
                            // was emptied, so none is set, and the screen stays open.
                            file.delete();
                            MainActivity.music1Path = MainActivity.music1Name = null;
                            return;
                        }

                    }
                    // finish() does not end this method, so the selection update and the rebind
                    // below still run.
                    finish();
                    AudioSettings.selectedRingtone = position;
                    if (position == 0) {
                        MainActivity.music1Path = null;
                        MainActivity.music1Name = null;
                    }
                    // Rebinding every row moves the tick to the newly chosen position.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rawResIds.length;
        }
    }
    /**
     * Deletes each direct child of the folder. A nested folder that is not empty survives, because
     * File.delete removes only files and empty folders, and a path that is not a directory is left
     * untouched.
     */
    public void clearDirectory(File file){
        if (file.isDirectory())
            for (String child : file.list())
                new File(file, child).delete();
    }

    /**
     * Streams the raw resource into the output path in 1024-byte chunks; for example, a 2500-byte
     * resource is written as 1024, 1024 and 452 bytes. FileOutputStream truncates any existing
     * file first, and the method returns the path it was given.
     */
    public static String copyRawResource(MusicFilesActivity activity, int resourceId, String strOutFilePath) throws IOException {
        InputStream rawMusicFile = activity.getResources().openRawResource(resourceId);

        FileOutputStream fileOutputStream = null;

        byte[] buf = new byte[1024];
        int len;

        try {
            fileOutputStream = new FileOutputStream(strOutFilePath);
            // read returns -1 at the end of the stream, which stops the loop.
            while ((len = rawMusicFile.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed here even when the open or a write throws, and the
            // exception still reaches the caller.
            rawMusicFile.close();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }

        return strOutFilePath;
    }
}
