package unnamed;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK's ad request (ads are not rebuilt here): data holds the request's
 * extras, empty.
 */
public class AdLoadRequest {
    public final Bundle data;

    private AdLoadRequest(Bundle data) {
        this.data = data;
    }

    public static class Builder {
        public AdLoadRequest build() {
            return new AdLoadRequest(new Bundle());
        }
    }
}
