package unnamed;

import android.content.Context;

/**
 * What the signal collectors read from: the app's context.
 */
public class SignalEnvironment {
    public final Context context;

    public SignalEnvironment(Context context) {
        this.context = context;
    }
}
