package unnamed;

import android.support.design.widget.TabLayout;

import zalledex.djnamemixer.Activity.MyAlbumActivity;

/**
 * Keeps the album's tabs on the page shown.
 */
public class AlbumPageListener extends TabLayout.TabLayoutOnPageChangeListener {
    public AlbumPageListener(MyAlbumActivity activity) {
        super(activity.tabLayout);
    }
}
