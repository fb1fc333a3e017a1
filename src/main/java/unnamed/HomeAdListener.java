package unnamed;

import zalledex.djnamemixer.Activity.Home_activity;

/**
 * When the home screen's ad is closed, the next one is loaded.
 */
public class HomeAdListener extends AdEventListener {
    public final Home_activity activity;

    public HomeAdListener(Home_activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        Home_activity.loadAd(activity);
    }
}
