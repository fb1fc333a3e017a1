package unnamed;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.Adapter.MyCreationAudioJoinerAdapter$4;
import zalledex.djnamemixer.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The album's list of joined songs. A tap on a row offers its options, which
 * MyCreationAudioJoinerAdapter$4 carries out.
 */
public class AudioJoinerAdapter extends BaseAdapter {
    public final ArrayList<String> items;
    public final Context context;
    public MediaPlayer player;

    public AudioJoinerAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public static String[] getOptions(AudioJoinerAdapter adapter) {
        return new String[]{"Play", "Make default ringtone", "Assign to contact", "Set as message tone"};
    }

    public static void playAudio(AudioJoinerAdapter adapter, int position) {
        if (adapter.player != null) {
            adapter.player.release();
        }
        adapter.player = new MediaPlayer();
        try {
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
        final ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = adapter.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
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
                        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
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
                MyCreationAudioJoinerAdapter$4 listener = new MyCreationAudioJoinerAdapter$4();
                listener.adapter = AudioJoinerAdapter.this;
                listener.position = position;
                new AlertDialog.Builder(context).setTitle(getItem(position)).setItems(getOptions(AudioJoinerAdapter.this), listener).show();
            }
        });
        return view;
    }
}
