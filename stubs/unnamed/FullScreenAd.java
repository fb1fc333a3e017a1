package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the ads SDK's interstitial ad (ads are not rebuilt here). No ad server exists, so a
 * load never completes: isReady stays false and show only reports the ad as closed.
 */
public class FullScreenAd {
    public final Delegate delegate = new Delegate();
    public AdEventListener listener;

    public FullScreenAd(Context context) {
    }

    public void setUnitId(String unitId) {
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public class Delegate {
        /**
         * The request of the last load, which no server answers.
         */
        public Bundle lastRequest;

        public void load(Bundle request) {
            lastRequest = request;
        }

        public void show() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
