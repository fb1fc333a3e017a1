package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import zalledex.djnamemixer.R;

/**
 * Checks the activity's runtime permissions and, before asking for them, tells the user why in a
 * dialog: Cancel is CancelListener, OK is RequestListener.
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
        dialog.findViewById(R.id.btn_permission_cancel).setOnClickListener(new CancelListener(this));
        dialog.findViewById(R.id.btn_permission_ok).setOnClickListener(new RequestListener(this, requestCode));
        dialog.show();
    }

    public static class CancelListener implements View.OnClickListener {
        public final PermissionsManager permissionsManager;
        public void onClick(View view) {
            // The dialog is dismissed, and the owning activity finishes only when finishOnCancel is
            // set.
            this.permissionsManager.dialog.dismiss();
            if (this.permissionsManager.finishOnCancel) {
                this.permissionsManager.activity.finish();
            }
        }
        public CancelListener(PermissionsManager permissionsManager) {
            this.permissionsManager = permissionsManager;
        }
    }

    public static class RequestListener implements View.OnClickListener {
        public final PermissionsManager permissionsManager;
        public final int requestCode;
        public void onClick(View view) {
            // The dialog is dismissed first. Then the activity, the permissions and the request code
            // stored at construction are passed to ActivityCompat.requestPermissions.
            this.permissionsManager.dialog.dismiss();
            ActivityCompat.requestPermissions(this.permissionsManager.activity, this.permissionsManager.permissions, this.requestCode);
        }
        public RequestListener(PermissionsManager permissionsManager, int requestCode) {
            this.permissionsManager = permissionsManager;
            this.requestCode = requestCode;
        }
    }
}
