package zalledex.djnamemixer.joiner;

import android.view.View;

import unnamed.PermissionsManager;

public class PermissionsManager$1 implements View.OnClickListener {
    public final PermissionsManager permissionsManager;
    public void onClick(View view) {
        // Finishes the owning activity only when finishOnCancel is set. Otherwise the click does
        // nothing.
        if (this.permissionsManager.finishOnCancel) {
            this.permissionsManager.activity.finish();
        }
    }
    public PermissionsManager$1(PermissionsManager permissionsManager2) {
        this.permissionsManager = permissionsManager2;
    }
}
