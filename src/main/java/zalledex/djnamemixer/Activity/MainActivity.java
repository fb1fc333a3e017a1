/*
 * Lets the user pick two tracks and a silence clip, play them together as a preview on three
 * MediaPlayers, and save a mix of them under a chosen name. The chosen paths and names sit in
 * static fields, so they outlive this activity; onResume reads them back into the labels, and the
 * back action clears them. The second track comes from a RecyclerView of source rows: none, text
 * to speech, a file picked from the device, or a recording, and the picked file and recording come
 * back through onActivityResult. Play and save both call calculateMixCount, which sets the
 * reversed flag. Save then hands the count, that flag and the name to AudioMerger, while play
 * picks a set of completion listeners by which track is longer. onCreate also copies a default
 * silence resource to external storage and sets it as the delay.
 */
package zalledex.djnamemixer.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import unnamed.AudioMerger;
import unnamed.AudioSettings;
import unnamed.FileUtils;
import unnamed.PrimaryCompletionListener;
import unnamed.PrimaryCompletionListenerAlt;
import unnamed.SecondaryCompletionListener;
import unnamed.SecondaryCompletionListenerAlt;
import unnamed.TertiaryCompletionListener;
import unnamed.TertiaryCompletionListenerAlt;
import unnamed.VolumeChangeListener;

/**
 * Handles clicks on all its own views in one onClick that switches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    //UI Resources
    public RelativeLayout music1Layout, music2Layout, delayLayout, backLayout, previewLayout;
    /**
     * Each label shows a chosen name, or the none string when that name is null; onResume rebuilds
     * all three from the static fields.
     */
    public TextView music1Label, music2Label, delayLabel;
    public Button saveButton, playButton, stopButton;
    public SeekBar volumeBar;
    public RecyclerView recyclerView;
    /**
     * Lists the sources for the second track, one row per entry of postfixes.
     */
    public MusicListAdapter adapter;

    //Music File variables
    public static String music1Path, music2Path, music1Name, music2Name;
    /**
     * The delay is the silence clip placed between tracks. Like the music fields above, these are
     * static, so a value set here is still there when a later MainActivity starts.
     */
    public static String delayPath, delayName;
    /**
     * Row titles for the source list, loaded in onCreate; rows 0 to 3 each start a case in the row
     * click handler, and any other row does nothing on click.
     */
    public String[] postfixes;

    //Media Players for playing the music in preview
    public MediaPlayer player1, player2, player3;

    //Variables for mixing
    public boolean reversed = false;
    /**
     * Index of the source row shown with a tick; it goes back to 0 when a pick fails, a recording
     * is cancelled, or music2Name is null on resume.
     */
    public int selectedSource = 0;
    /**
     * Fixed file the recorder writes to, so every new recording replaces the last one at the same
     * path.
     */
    public String recordingPath;

    /**
     * Set in onCreate to the most recently created activity; being static, it stays reachable
     * without a reference to the activity.
     */
    public static MainActivity instance;

    // Used when selecting music from different sources
    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        // The source list is hidden first, for every request code, so the main screen shows the
        // outcome.
        previewLayout.setVisibility(View.GONE);

        //If we selected music from our device
        if (requestCode == 1) {

            // A null result means nothing was picked, and then nothing changes, selectedSource
            // included.
            if (result != null) {
                try {

                    //Get path from URI
                    String path = FileUtils.getPath(getApplicationContext(), result.getData());

                    //Get name from path
                    music2Name = path.substring(path.lastIndexOf("/") + 1);
                    music2Path = path;

                    music2Label.setText(music2Name);

                } catch (Exception e) {
                    // This also catches the null path case: substring on a null path throws here,
                    // before music2 changes, so the earlier second track stays whole and the
                    // source selection is reset.
                    e.printStackTrace();

                    //If the path could not be resolved, reset the source
                    selectedSource = 0;
                }
            }
        }

        //If user recorded audio using Android Audio Recorder
        if (requestCode == 0) {
            // Request code 0 is the recorder started from row 3; on success the recording at
            // recordingPath becomes the second track, and any result code besides OK and CANCELED
            // does nothing.
            if (resultCode == RESULT_OK) {

                music2Path = recordingPath;

                // The name is the part after the last slash, so a path ending in
                // /.Recordings/RecordedAudio.mp3 gives RecordedAudio.mp3.
                music2Name = music2Path.substring(music2Path.lastIndexOf("/") + 1);

                music2Label.setText(music2Name);

                // Passes the same recording path to RecordedAudioActivity under the extra key
                // path.
                startActivity(new Intent(this, RecordedAudioActivity.class).putExtra("path", recordingPath));

            } else if (resultCode == RESULT_CANCELED) {

                //If the user cancelled the recording, reset the source
                selectedSource = 0;

                Toast.makeText(this, "No audio is recorded.", Toast.LENGTH_LONG).show();

            }
        }
    }

    //Closes the preview layout, or resets the selection and leaves
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {

        // With the source list open, back only closes it and stops the players, leaving them
        // unreleased for the next play or reset.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);

            if (player1 != null)
                player1.stop();

            if (player2 != null)
                player2.stop();

            if(player3 != null )
                player3.stop();

        } else {

            // Clears every shared choice in one chained assignment, so a later MainActivity starts
            // with no tracks until onCreate sets the default delay again.
            music1Path = music2Path = music1Name = music2Name = delayPath = delayName = null;

            // Both AudioSettings indices go back to 0 as well.
            AudioSettings.selectedRingtone = AudioSettings.selectedDelayIndex = 0;

            delayLabel.setText(R.string.none);
            music1Label.setText(R.string.none);
            music2Label.setText(R.string.none);

            // Each player is stopped, reset and released before finish, which frees its native
            // resources.
            if (player1 != null) {
                player1.stop();
                player1.reset();
                player1.release();
            }

            if (player2 != null) {
                player2.stop();
                player2.reset();
                player2.release();
            }

            if (player3 != null) {
                player3.stop();
                player3.reset();
                player3.release();
            }

            finish();
        }
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    @Override
    public void onClick(View v) {
        // Only the ids listed here react; clicks on other views fall through the switch.
        switch (v.getId()) {

            // Does the same as onBackPressed: closes an open source list, or else clears every
            // choice and finishes.
            case R.id.back: {
                if (previewLayout.getVisibility() == View.VISIBLE) {
                    previewLayout.setVisibility(View.GONE);

                    if (player1 != null)
                        player1.stop();

                    if (player2 != null)
                        player2.stop();

                    if (player3 != null)
                        player3.stop();
                } else {

                    music1Path = music2Path = music1Name = music2Name = delayPath = delayName = null;

                    AudioSettings.selectedRingtone = AudioSettings.selectedDelayIndex = 0;

                    delayLabel.setText(R.string.none);
                    music1Label.setText(R.string.none);
                    music2Label.setText(R.string.none);

                    if (player1 != null) {
                        player1.stop();
                        player1.reset();
                        player1.release();
                    }

                    if (player2 != null) {
                        player2.stop();
                        player2.reset();
                        player2.release();
                    }

                    if (player3 != null) {
                        player3.stop();
                        player3.reset();
                        player3.release();
                    }

                    finish();
                }
                break;
            }

            // Each navigation case first stops and resets all players, so preview sound does not
            // carry into the next screen; reset keeps the player objects for reuse with a new data
            // source.
            case R.id.delayLay: {
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }

                startActivity(new Intent(this, DelaytimeActivity.class));
                break;
            }

            case R.id.music1Lay: {
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }

                startActivity(new Intent(this, MusicFilesActivity.class));
                break;
            }

            case R.id.music2Lay: {
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }

                //Show the list of sources for the second music
                previewLayout.setVisibility(View.VISIBLE);
                // Rebinding the rows moves the tick to the current selectedSource.
                adapter.notifyDataSetChanged();
                break;
            }

            // Stops and resets without releasing, so the same players can be given new data
            // sources later.
            case R.id.stop: {
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }

                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                break;
            }
            case R.id.play: {

                // Old players are released and replaced by new ones, since setDataSource needs a
                // player in its idle state.
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                    player1.release();
                }

                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                    player2.release();
                }

                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                    player3.release();
                }

                player1 = new MediaPlayer();
                player2 = new MediaPlayer();
                player3 = new MediaPlayer();

                // All three paths must be set; otherwise a dialog says a music path is empty.
                if (music1Path != null
                        && music2Path != null
                        && delayPath != null) {
                    // Besides the count, this call sets reversed according to which track is
                    // longer.
                    int x = calculateMixCount();

                    try {
                        player1.setDataSource(music1Path);
                        player2.setDataSource(music2Path);
                        player3.setDataSource(delayPath);

                        // The second and first tracks start almost together; the silence player is
                        // only prepared here, not started.
                        player2.prepare();
                        player2.start();

                        player1.prepare();
                        player1.start();

                        player3.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Track one strictly longer gets the Primary, Secondary and Tertiary
                    // listeners; otherwise, equal lengths included, the Alt set is used. Each
                    // listener gets this activity.
                    if (player1.getDuration() > player2.getDuration()){

                        player2.setOnCompletionListener(new SecondaryCompletionListener(this));
                        player3.setOnCompletionListener(new TertiaryCompletionListener(this));
                        player1.setOnCompletionListener(new PrimaryCompletionListener(this));

                    }
                    else{

                        player1.setOnCompletionListener(new PrimaryCompletionListenerAlt(this));
                        player3.setOnCompletionListener(new TertiaryCompletionListenerAlt(this));
                        player2.setOnCompletionListener(new SecondaryCompletionListenerAlt(this));

                    }

                } else {

                    // The OK button only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    builder.setMessage(getResources().getString(R.string.music_path_empty));
                    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                }
                break;
            }
            case R.id.save: {

                // Same three-path check as play, with the same dialog when one is missing.
                if (music2Path != null && music1Path != null && delayPath != null) {

                    // x is captured by the dialog's click handler below, while reversed is read
                    // from the field when that handler runs.
                    int x = calculateMixCount();

                    if (player1 != null) {
                        player1.stop();
                        player1.reset();
                    }

                    if (player2 != null) {
                        player2.stop();
                        player2.reset();
                    }
                    if (player3 != null) {
                        player3.stop();
                        player3.reset();
                    }

                    final Dialog mixFileNameDialog = new Dialog(this);
                    mixFileNameDialog.setContentView(R.layout.rename_d);
                    final EditText fName = mixFileNameDialog.findViewById(R.id.editText);
                    Button mixButton = mixFileNameDialog.findViewById(R.id.okay);
                    Button mixButtonCancel = mixFileNameDialog.findViewById(R.id.cancel);
                    TextView mixHeading = mixFileNameDialog.findViewById(R.id.heading);
                    mixHeading.setText(R.string.save);
                    // The default name ends in the current time in milliseconds, so each new
                    // default differs from the one before.
                    fName.setText("Djmusic-" + System.currentTimeMillis());
                    mixButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A blank or spaces-only name shows an error and keeps the dialog
                            // open.
                            if (fName.getText().toString().trim().isEmpty()) {
                                fName.setError(getString(R.string.error_name));
                                return;
                            }

                            mixFileNameDialog.dismiss();
                            // The trimmed name, the count and the reversed flag go to AudioMerger,
                            // and the constructor call alone starts the mix.
                            new AudioMerger(getApplicationContext(), x, reversed, fName.getText().toString().trim());


                        }
                    });

                    mixButtonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mixFileNameDialog.dismiss();
                        }
                    });

                    mixFileNameDialog.show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    builder.setMessage(getResources().getString(R.string.music_path_empty));
                    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                }

                break;
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Views are found first, then players, the recordings folder, listeners, the source list,
        // the volume bar and the default delay file, in that order.
        setContentView(R.layout.activity_main2);

        //Find UI Resources
        music1Layout = findViewById(R.id.music1Lay);
        music2Layout = findViewById(R.id.music2Lay);
        delayLayout = findViewById(R.id.delayLay);
        backLayout = findViewById(R.id.back);

        music1Label = findViewById(R.id.music1);
        music2Label = findViewById(R.id.music2);
        delayLabel = findViewById(R.id.delaytime);
        TextView headingMain = findViewById(R.id.headingMain);

        previewLayout = findViewById(R.id.preReLay);
        saveButton = findViewById(R.id.save);
        playButton = findViewById(R.id.play);
        stopButton = findViewById(R.id.stop);
        volumeBar = findViewById(R.id.volumeSB);

        RelativeLayout headerLayout = findViewById(R.id.headerLayout);

        recyclerView = findViewById(R.id.musiclistRecyclerView);

        // Fresh idle players, so the stop and reset calls in onClick have objects to act on before
        // any play.
        player1 = new MediaPlayer();
        player2 = new MediaPlayer();
        player3 = new MediaPlayer();

        adapter = new MusicListAdapter();

        // Later onCreate calls replace this reference.
        instance = this;

        // The recordings folder is hidden by its leading dot, and mkdirs also creates the app
        // folder above it when that is missing.
        File recordingsFolder = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/.Recordings");

        if (!recordingsFolder.exists()) {
            recordingsFolder.mkdirs();
        }

        // Points into the folder just made, so the recorder has a folder to write into.
        recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/RecordedAudio.mp3";

        //Set Click Listeners
        music1Layout.setOnClickListener(this);
        music2Layout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);

        // Must be loaded before setAdapter, since getItemCount reads the length of this array.
        postfixes = getResources().getStringArray(R.array.postfix);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The bar's range is the music stream's maximum volume and it starts at the current level;
        // any failure here is only logged.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (null != audioManager) {

                volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            }

            volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this,audioManager));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //Copy the default silence file to storage if it is missing
        delayPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) +
                "/" + ".Silence" + File.separator + DelaytimeActivity.delayResIds[0] + ".mp3";

        // Every onCreate resets the static delay to entry 0 of DelaytimeActivity's tables,
        // replacing any earlier choice; the file name is that resource id followed by .mp3.
        delayName = DelaytimeActivity.delayLabels[0];

        // The copy happens only when the file is missing, so later launches reuse it.
        if (!new File(delayPath).exists()) {

            // mkdir makes a single level, so the app folder is made before its .Silence child.
            File directory = new File(String.valueOf(Environment.getExternalStorageDirectory()) + "/" + getString(R.string.app_name));

            if (!directory.exists()) {

                directory.mkdir();
            }

            File directorySilence = new File(String.valueOf(Environment.getExternalStorageDirectory()) + "/" + getString(R.string.app_name) + "/.Silence");

            if (!directorySilence.exists()) {

                directorySilence.mkdir();
            }

            String fileName = DelaytimeActivity.delayResIds[0] + ".mp3";
            try {
                InputStream inputStream = getResources().openRawResource(DelaytimeActivity.delayResIds[0]);

                FileOutputStream fileOutputStream = null;

                // Copies the raw resource 1024 bytes at a time; the loop ends when read returns -1
                // at the end of the stream.
                byte[] buff = new byte[1024];

                int read = 0;

                try {
                    fileOutputStream = new FileOutputStream(directorySilence.getAbsolutePath() + File.separator + fileName);
                    while ((read = inputStream.read(buff)) > 0) {
                        fileOutputStream.write(buff, 0, read);
                    }
                } finally {

                    // Both streams are closed even if the open, a read or a write fails.
                    inputStream.close();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            }

            catch (IOException e) {
                e.printStackTrace();
                // A failed copy is no delay: its partial file goes and no delay is set.
                new File(delayPath).delete();
                delayPath = delayName = null;
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override

    public void onResume() {

        // Labels are rebuilt from the static fields each time the activity comes to the front, and
        // a null name shows the none string.
        previewLayout.setVisibility(View.GONE);

        music1Label.setText(music1Name);
        music2Label.setText(music2Name);
        delayLabel.setText(delayName);

        if (music1Name == null) {
            music1Label.setText(R.string.none);
        }

        if (music2Name == null) {
            music2Label.setText(R.string.none);
            // No second track means no source, so the tick goes back to row 0.
            selectedSource = 0;
        }

        if (delayName == null) {
            delayLabel.setText(R.string.none);
        }

        super.onResume();
    }

    //Mix Calculation
    public final int calculateMixCount() {

        // Mix count is how many times the shorter track plus one delay fits into the longer track,
        // plus one. Durations are in milliseconds. For example, 180000 and 50000 with a 10000
        // delay give 180000 / 60000 = 3, plus 1 = 4. Integer division drops the remainder, so
        // 170000 gives 2, plus 1 = 3.
        int time1 = getDuration(music1Path);
        int time2 = getDuration(music2Path);
        int delayTime = getDuration(delayPath);

        // Track one at least as long leaves reversed false. Equal lengths count here too: 60000
        // and 60000 with a 10000 delay give 60000 / 70000 = 0, plus 1 = 1.
        if (time1 >= time2) {

            int i = time1 / (time2 + delayTime) + 1;

            reversed = false;

            return i;
        } else {

            // Same formula with the tracks swapped, and reversed becomes true: 30000 on track one,
            // 120000 on track two and a 10000 delay give 120000 / 40000 = 3, plus 1 = 4.
            int i = time2 / (time1 + delayTime) + 1;

            reversed = true;

            return i;
        }
    }

    //To find duration or length of audio file
    public final int getDuration(String music1) {

        // Used for all three paths despite the parameter name. The path is parsed as a Uri and
        // read through the application context.
        Uri parse = Uri.parse(music1);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        mediaMetadataRetriever.setDataSource(getApplicationContext(), parse);

        // The duration metadata is a count of milliseconds held as text and parsed to an int.
        return Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    //Adapter
    class MusicListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the row is not built against the RecyclerView's
            // layout.
            return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items2, null));
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {

            MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;

            // The play/pause control is hidden on every row, since rows here only choose a source.
            musicViewHolder.playPauseLayout.setVisibility(View.GONE);
            // Row title is the postfix entry at the same position.
            musicViewHolder.titleText.setText(getPostfixes(MainActivity.this)[i]);

            // Only the row matching selectedSource shows the tick.
            if(selectedSource == i){
                musicViewHolder.tickImage.setVisibility(View.VISIBLE);
            } else {
                musicViewHolder.tickImage.setVisibility(View.GONE);
            }

            // The click handler uses the position i captured when the row was bound.
            musicViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (i) {
                        // Row 0 means no second track: it clears the track and closes the list.
                        // The label shows the row title until onResume replaces it with the none
                        // string.
                        case 0: {
                            previewLayout.setVisibility(View.GONE);
                            selectedSource = 0;
                            music2Path = music2Name = null;
                            music2Label.setText(getPostfixes(MainActivity.this)[0]);
                            break;
                        }

                        // Rows 1 and 3 set the same echo values in AudioSettings, stored as
                        // strings, and set selectedSource before their screens return anything.
                        case 1: {
                            selectedSource = 1;
                            AudioSettings.echoOutGain = AudioSettings.echoInGain = "0.6";
                            AudioSettings.echoDecay = "0.5";
                            AudioSettings.echoDelay = "110";

                            // Started without a request code, so onActivityResult does not hear
                            // back from this screen.
                            startActivity(new Intent(getApplicationContext(), TextToSpeechActivity.class));
                            break;
                        }

                        case 2:  {
                            selectedSource = 2;
                            Intent mint = new Intent();
                            mint.setType("audio/*");
                            mint.setAction(Intent.ACTION_GET_CONTENT);
                            // Request code 1 sends the picked file to the device branch of
                            // onActivityResult.
                            startActivityForResult(mint, 1);
                            break;
                        }

                        case 3: {
                            selectedSource = 3;

                            AudioSettings.echoOutGain = AudioSettings.echoInGain = "0.6";
                            AudioSettings.echoDecay = "0.5";
                            AudioSettings.echoDelay = "110";

                            // The recorder writes to recordingPath, and request code 0 sends its
                            // result to the recorder branch of onActivityResult.
                            String filePathrec = recordingPath;
                            int colorPrimaryDark = getResources().getColor(R.color.colorPrimary);

                            AudioSource sourceRec = AudioSource.MIC;
                            AudioChannel channelRed = AudioChannel.STEREO;
                            AudioSampleRate sampleRateRec = AudioSampleRate.HZ_48000;

                            // The extras use the keys that AudioRecorderActivity reads: file path,
                            // color, microphone source, stereo channel and a 48000 Hz sample rate.
                            // Recording does not start on its own, and the display stays on.
                            Intent intent = new Intent(MainActivity.this, AudioRecorderActivity.class);
                            intent.putExtra("filePath", filePathrec);
                            intent.putExtra("color", colorPrimaryDark);
                            intent.putExtra("source", sourceRec);
                            intent.putExtra("channel", channelRed);
                            intent.putExtra("sampleRate", sampleRateRec);
                            intent.putExtra("autoStart", false);
                            intent.putExtra("keepDisplayOn", true);
                            startActivityForResult(intent, 0);
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row for each postfix entry.
            return getPostfixes(MainActivity.this).length;
        }

        /**
         * Holds the four views of a source row, found once when the row is created.
         */
        public class MusicViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public RelativeLayout playPauseLayout, itemLayout;
            public ImageView tickImage;


            public MusicViewHolder(View v) {
                super(v);
                itemLayout = v.findViewById(R.id.rel);
                playPauseLayout = v.findViewById(R.id.playPause);
                titleText = v.findViewById(R.id.pretv);
                tickImage = v.findViewById(R.id.ticked);
            }
        }
    }

    /**
     * Returns the array of the activity passed in; the adapter always passes MainActivity.this.
     */
    public static String[] getPostfixes(MainActivity postfixes) {
        return postfixes.postfixes;
    }
}
