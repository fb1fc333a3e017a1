/*
 * Builds the start screen from activity_start and wires up three ways out. Start opens
 * Home_activity and finishes this screen, My Mixes opens FirstActivity on top of it, and a
 * RecyclerView shows other apps from two string-array resources.
 */
package zalledex.djnamemixer.Splesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import zalledex.djnamemixer.Activity.FirstActivity;
import zalledex.djnamemixer.Activity.Home_activity;
import zalledex.djnamemixer.R;

import java.util.Arrays;

import unnamed.AppListAdapter;

/**
 * The start screen: Start opens the home screen in its place, My Mixes lists the saved mixes, and
 * the list below offers more apps.
 */
public class Secondstart_activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Secondstart_activity.this, Home_activity.class));
                // Finishing takes the start screen off the back stack, so only home remains in the
                // task after Start.
                finish();
            }
        });
        findViewById(R.id.btn_mixes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no finish here, so Back from the mixes list comes back to this screen.
                startActivity(new Intent(Secondstart_activity.this, FirstActivity.class));
            }
        });
        RecyclerView appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        // Names and links come from two separate arrays. HomeTest checks that row 0 shows a name
        // and opens a market link when tapped.
        appList.setAdapter(new AppListAdapter(this, getResources().getStringArray(R.array.app_names),
                Arrays.asList(getResources().getStringArray(R.array.app_links))));
    }
}
