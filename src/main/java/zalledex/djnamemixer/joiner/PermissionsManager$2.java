package zalledex.djnamemixer.joiner;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import unnamed.PermissionsManager;

public class PermissionsManager$2 implements View.OnClickListener {
    public final PermissionsManager permissionsManager;
    public final int requestCode;
    public void onClick(View view) {
        // The dialog is dismissed first. Then the activity, the permissions and the request code
        // stored at construction are passed to ActivityCompat.requestPermissions.
        this.permissionsManager.dialog.dismiss();
        ActivityCompat.requestPermissions(this.permissionsManager.activity, this.permissionsManager.permissions, this.requestCode);
    }
    public PermissionsManager$2(PermissionsManager permissionsManager2, int i) {
        this.permissionsManager = permissionsManager2;
        this.requestCode = i;
    }
}
