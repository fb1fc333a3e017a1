package zalledex.djnamemixer.Adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.io.File;

import unnamed.AudioJoinerAdapter;
import unnamed.CreationList;

/**
 * Handles a choice in a creation's options dialog. position indexes both the adapter and
 * CreationList.paths, so the two must stay aligned.
 */
public class MyCreationAudioJoinerAdapter$4 implements DialogInterface.OnClickListener {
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
        switch (which) {
            case 0:
                AudioJoinerAdapter.playAudio(adapter, position);
                dialog.dismiss();
                return;
            case 1:
                // From API 23, writing system settings needs the user's grant. Without it, the
                // system settings screen for this package opens with request code 200 and the
                // dialog stays open.
                if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(adapter.context)) {
                    // Type 1 is RingtoneManager.TYPE_RINGTONE, set to the file's file:// Uri. A
                    // toast duration of 0 is LENGTH_SHORT.
                    RingtoneManager.setActualDefaultRingtoneUri(adapter.context, 1, Uri.fromFile(new File(CreationList.paths.get(position))));
                    Toast.makeText(adapter.context, R.string.default_ringtone_success_message, 0).show();
                    dialog.dismiss();
                    return;
                }
                ((Activity) adapter.context).startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + adapter.context.getPackageName())), 200);
                return;
            case 2:
                AudioJoinerAdapter.assignToContact(adapter, Uri.fromFile(new File(CreationList.paths.get(position))));
                dialog.dismiss();
                return;
            case 3:
                if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(adapter.context)) {
                    File file = new File(CreationList.paths.get(position));
                    ContentValues values = new ContentValues();
                    // Registers the file in MediaStore as a notification sound only, with a fixed
                    // title and artist.
                    values.put("_data", file.getAbsolutePath());
                    values.put("title", "My Song title");
                    values.put("mime_type", "audio/mpeg");
                    values.put("artist", "Some Artist");
                    values.put("is_ringtone", Boolean.valueOf(false));
                    values.put("is_notification", Boolean.valueOf(true));
                    values.put("is_alarm", Boolean.valueOf(false));
                    values.put("is_music", Boolean.valueOf(false));
                    Uri newUri = adapter.context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                    // Type 2 is RingtoneManager.TYPE_NOTIFICATION, set to the newly inserted
                    // entry.
                    RingtoneManager.setActualDefaultRingtoneUri(adapter.context, 2, newUri);
                    Toast.makeText(adapter.context, "Ringtone set as message tone successfully", 0).show();
                    dialog.dismiss();
                    return;
                }
                ((Activity) adapter.context).startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + adapter.context.getPackageName())), 200);
                return;
            default:
                return;
        }
    }
}
