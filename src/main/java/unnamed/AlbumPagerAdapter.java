/*
 * Supplies the album's view pager with a single page, an Mp3Joiner fragment, titled with the
 * mp3_joiner string; the activity is kept only to resolve that title.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zalledex.djnamemixer.Activity.MyAlbumActivity;
import zalledex.djnamemixer.R;
import zalledex.djnamemixer.joiner.Mp3Joiner;

/**
 * The album's pages: the joined songs of the Mp3Joiner page.
 */
public class AlbumPagerAdapter extends FragmentPagerAdapter {
    public final MyAlbumActivity activity;

    public AlbumPagerAdapter(MyAlbumActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment each call; FragmentPagerAdapter asks only when it holds none for that
        // position.
        return new Mp3Joiner();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(R.string.mp3_joiner);
    }
}
