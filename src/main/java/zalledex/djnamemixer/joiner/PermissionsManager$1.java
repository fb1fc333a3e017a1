package zalledex.djnamemixer.joiner;

import android.view.View;

import unnamed.PermissionsManager;

public class PermissionsManager$1 implements View.OnClickListener {
    public final PermissionsManager permissionsManager;
    public void onClick(View view) {
        // The dialog is dismissed, and the owning activity finishes only when finishOnCancel is
        // set.
        this.permissionsManager.dialog.dismiss();
        if (this.permissionsManager.finishOnCancel) {
            this.permissionsManager.activity.finish();
        }
    }
    public PermissionsManager$1(PermissionsManager permissionsManager2) {
        this.permissionsManager = permissionsManager2;
    }
}
