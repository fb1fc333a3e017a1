package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import zalledex.djnamemixer.Activity.RecordedAudioActivity;

/**
 * Turns the recording's echo on or off, with its value rows shown only while it is on.
 */
public class EchoSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordedAudioActivity activity;

    public EchoSwitchListener(RecordedAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.processEcho = isChecked;
        activity.echoParamsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        activity.echoSwitch.setText(isChecked ? "ON" : "OFF");
    }
}
