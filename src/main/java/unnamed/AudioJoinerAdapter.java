/*
 * Shows the joined songs as rows of ring_item and, on a tap, an options dialog whose choice
 * OptionClickListener carries out. Its play, contact and tone actions take the file path from
 * CreationList.paths at the row's position, so that list must keep the same order as items. One
 * MediaPlayer is kept per adapter, and each play releases the previous one first. When the
 * write-settings grant is missing, the context must be an Activity, since the settings screen is
 * opened for a result.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The album's list of joined songs. A tap on a row offers its options, which OptionClickListener
 * carries out.
 */
public class AudioJoinerAdapter extends BaseAdapter {
    /**
     * Display names, one per row, at the same positions as CreationList.paths.
     */
    public final ArrayList<String> items;
    public final Context context;
    /**
     * Null until the first play; playAudio releases and replaces it each time.
     */
    public MediaPlayer player;

    public AudioJoinerAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public static String[] getOptions(AudioJoinerAdapter adapter) {
        // The order of these labels fixes the indices the dialog passes on, and
        // OptionClickListener maps each label text back to an action, so a renamed label stops
        // matching any action.
        return new String[]{"Play", "Make default ringtone", "Assign to contact", "Set as message tone"};
    }

    public static void playAudio(AudioJoinerAdapter adapter, int position) {
        // Releasing first stops a song still playing and frees its resources, so taps never stack
        // players.
        if (adapter.player != null) {
            adapter.player.release();
        }
        adapter.player = new MediaPlayer();
        try {
            // setDataSource, prepare and start run in order on the calling thread, and prepare
            // blocks until the file is ready. On an IOException the trace is printed and the new
            // player stays, unstarted, until the next play.
            adapter.player.setDataSource(CreationList.paths.get(position));
            adapter.player.prepare();
            adapter.player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the contacts; the one chosen gets the ringtone.
     */
    public static void assignToContact(final AudioJoinerAdapter adapter, final Uri ringtone) {
        // ids and names are filled side by side, so the index chosen in the dialog finds the
        // matching contact id.
        final ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Only the id and display name are read, sorted by display name, so the dialog lists
        // contacts alphabetically.
        Cursor cursor = adapter.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
        // A null cursor leaves both lists empty, and the dialog then shows no entries.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        new AlertDialog.Builder(adapter.context)
                .setTitle(R.string.choose_contact)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        // The contact's custom ringtone column takes the uri's text form, here a
                        // file uri.
                        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
                        // The update touches only the row whose _ID equals the chosen id, passed
                        // as a selection argument.
                        adapter.context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                                ContactsContract.Contacts._ID + " = ?", new String[]{ids.get(which)});
                        Toast.makeText(adapter.context, R.string.contact_ringtone_success, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ring_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.pretv)).setText(getItem(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener per tap captures this adapter and the row's final position for
                // the dialog's choice.
                OptionClickListener listener = new OptionClickListener();
                listener.adapter = AudioJoinerAdapter.this;
                listener.position = position;
                // The dialog is titled with the row's name and lists the four labels from
                // getOptions.
                new AlertDialog.Builder(context).setTitle(getItem(position)).setItems(getOptions(AudioJoinerAdapter.this), listener).show();
            }
        });
        return view;
    }

    /**
     * Handles a choice in a creation's options dialog. position indexes both the adapter and
     * CreationList.paths, so the two must stay aligned.
     */
    public static class OptionClickListener implements DialogInterface.OnClickListener {
        public int position;
        public AudioJoinerAdapter adapter;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The label is lowercased and matched by hash plus equals. which is then reused as the
            // action code: 0 play, 1 default ringtone, 2 assign to contact, 3 message tone. Any other
            // label gives -1, which does nothing.
            String option = AudioJoinerAdapter.getOptions(adapter)[which].toLowerCase();
            switch (option.hashCode()) {
                case -1286447269:
                    if (option.equals("set as message tone")) {
                        which = 3;
                        break;
                    }
                    which = -1;
                    break;
                case -305180013:
                    if (option.equals("make default ringtone")) {
                        which = 1;
                        break;
                    }
                    which = -1;
                    break;
                case -136356020:
                    if (option.equals("assign to contact")) {
                        which = 2;
                        break;
                    }
                    which = -1;
                    break;
                case 3443508:
                    if (option.equals("play")) {
                        which = 0;
                        break;
                    }
                    which = -1;
                    break;
                default:
                    which = -1;
                    break;
            }
            // Play and assign always dismiss the dialog; the two tone cases dismiss only after the
            // tone is set.
            switch (which) {
                case 0:
                    // Plays the file at the same position in CreationList.paths, not the label
                    // shown.
                    AudioJoinerAdapter.playAudio(adapter, position);
                    dialog.dismiss();
                    return;
                case 1:
                    // From API 23, writing system settings needs the user's grant. Without it, the
                    // system settings screen for this package opens with request code 200 and the
                    // dialog stays open.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(adapter.context)) {
                        // The default ringtone is set straight to a file uri of the joined song,
                        // without adding it to MediaStore.
                        RingtoneManager.setActualDefaultRingtoneUri(adapter.context, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(new File(CreationList.paths.get(position))));
                        Toast.makeText(adapter.context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        return;
                    }
                    ((Activity) adapter.context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + adapter.context.getPackageName())), 200);
                    return;
                case 2:
                    // assignToContact shows its own contact dialog before this one is dismissed.
                    AudioJoinerAdapter.assignToContact(adapter, Uri.fromFile(new File(CreationList.paths.get(position))));
                    dialog.dismiss();
                    return;
                case 3:
                    // Uses the same grant check and fallback as the default-ringtone case.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(adapter.context)) {
                        File file = new File(CreationList.paths.get(position));
                        ContentValues values = new ContentValues();
                        // Registers the file in MediaStore as a notification sound only, with a fixed
                        // title and artist.
                        values.put("_data", file.getAbsolutePath());
                        values.put("title", "My Song title");
                        values.put("mime_type", "audio/mpeg");
                        values.put("artist", "Some Artist");
                        values.put("is_ringtone", false);
                        values.put("is_notification", true);
                        values.put("is_alarm", false);
                        values.put("is_music", false);
                        // The MediaStore table is picked from the file's path, and the row uri
                        // that insert returns becomes the default notification sound.
                        Uri newUri = adapter.context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                        RingtoneManager.setActualDefaultRingtoneUri(adapter.context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Toast.makeText(adapter.context, "Ringtone set as message tone successfully", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        return;
                    }
                    ((Activity) adapter.context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + adapter.context.getPackageName())), 200);
                    return;
                default:
                    return;
            }
        }
    }
}
