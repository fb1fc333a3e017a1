package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.TextView;

import zalledex.djnamemixer.R;
import zalledex.djnamemixer.joiner.PermissionsManager$1;
import zalledex.djnamemixer.joiner.PermissionsManager$2;

/**
 * Checks the activity's runtime permissions and, before asking for them, tells the user why in a
 * dialog: Cancel is PermissionsManager$1, OK is PermissionsManager$2.
 */
public class PermissionsManager {
    public final Activity activity;
    public String[] permissions;
    public Dialog dialog;
    public boolean finishOnCancel;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String message, int requestCode) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tv_permission_message)).setText(message);
        dialog.findViewById(R.id.btn_permission_cancel).setOnClickListener(new PermissionsManager$1(this));
        dialog.findViewById(R.id.btn_permission_ok).setOnClickListener(new PermissionsManager$2(this, requestCode));
        dialog.show();
    }
}
