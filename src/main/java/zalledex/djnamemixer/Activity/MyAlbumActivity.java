/*
 * Shows the user's album as swipeable pages with tabs. AlbumPagerAdapter supplies the pages and
 * AlbumPageListener reacts to page changes.
 */
package zalledex.djnamemixer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import zalledex.djnamemixer.R;

import unnamed.AlbumPageListener;
import unnamed.AlbumPagerAdapter;

public class MyAlbumActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public AlbumPagerAdapter pagerAdapter;
    public TabLayout tabLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this screen, Home_activity is started fresh.
        startActivity(new Intent(MyAlbumActivity.this, Home_activity.class));

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                (WindowManager.LayoutParams.FLAG_FULLSCREEN));

        setupViewPager();

    }//onCreate

    /**
     * Must run after setContentView, since it looks up the pager and tabs. The adapter has to be
     * set before setupWithViewPager so the tabs can be built from its pages.
     */
    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new AlbumPagerAdapter (this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener (new AlbumPageListener(this));
    }
}
