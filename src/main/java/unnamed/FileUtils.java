/*
 * Static helpers for the audio screens: resolving a picked uri to a readable file path, one shared
 * progress dialog, deleting a file and reporting a failed mix. The progress dialog lives in a
 * static field, so show and hide must run on the UI thread, and a second show replaces the first.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import zalledex.djnamemixer.Activity.MainActivity;
import zalledex.djnamemixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static ProgressDialog progressDialog;

    /**
     * The file path behind a picker's uri: a file uri's own path, or a content uri's data column.
     * A provider that gives no path has its content copied into the cache folder. Null when the
     * content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // The last path segment is the cache file name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A data column holding a path is returned directly, with nothing copied.
                    if (data != -1 && cursor.getString(data) != null) {
                        return cursor.getString(data);
                    }
                    int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (displayName != -1) {
                        name = cursor.getString(displayName);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // The copy overwrites any earlier cache file of the same name.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, including a null stream failing with a runtime exception, deletes the
            // partial file so no truncated copy remains.
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }

    public static void showProgressDialog(Activity activity) {
        // Dismisses any dialog still shown so only one is referenced; the new one is indeterminate
        // and not cancelable.
        hideProgressDialog();
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, false);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so a later hide does nothing.
        progressDialog = null;
    }

    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Tells the user that an FFmpeg run of the mixer failed.
     */
    public static void handleFailure() {
        Toast.makeText(MainActivity.instance, R.string.error_merge, Toast.LENGTH_LONG).show();
    }
}
