package unnamed;

/**
 * Stand-in for the ads SDK's ad listener (ads are not rebuilt here). FullScreenAd calls onAdClosed
 * when a shown ad is closed.
 */
public abstract class AdEventListener {
    public void onAdClosed() {
    }
}
