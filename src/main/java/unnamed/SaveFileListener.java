package unnamed;

import zalledex.djnamemixer.joiner.SaveFileDialog;
import zalledex.djnamemixer.joiner.SelectAudioActivity;

/**
 * Hands the name chosen in SaveFileDialog back to the joiner's SelectAudioActivity.
 */
public class SaveFileListener implements SaveFileDialog.SaveListener {
    public final SelectAudioActivity activity;

    public SaveFileListener(SelectAudioActivity activity) {
        this.activity = activity;
    }
}
