package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import zalledex.djnamemixer.joiner.SaveFileDialog;

/**
 * The keyboard's done key submits the file name, as the dialog's save button does.
 */
public class FileNameActionListener implements TextView.OnEditorActionListener {
    public final SaveFileDialog dialog;

    public FileNameActionListener(SaveFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            SaveFileDialog.submit(dialog);
            return true;
        }
        return false;
    }
}
