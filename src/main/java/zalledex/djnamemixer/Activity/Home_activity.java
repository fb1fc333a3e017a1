/*
 * Shows the home menu in full screen and sends its three buttons to the mixer, album and audio
 * cutter screens, showing an interstitial ad after each navigation. onCreate builds the
 * FullScreenAd, sets its unit ID and listener, and starts loading it before any button can be
 * pressed. showInterstitial displays the ad only once it reports ready. Back returns to
 * Secondstart_activity.
 */
package zalledex.djnamemixer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import zalledex.djnamemixer.R;
import zalledex.djnamemixer.Splesh.Secondstart_activity;
import zalledex.djnamemixer.joiner.AudioFetcherActivity;

import unnamed.AdLoadRequest;
import unnamed.FullScreenAd;
import unnamed.HomeAdListener;

public class Home_activity extends AppCompatActivity {
public ImageView startButton,albumButton,cutterButton;

    public FullScreenAd interstitial;
    @Override
    public void onBackPressed() {
        // super finishes this activity first, and a new Secondstart_activity is then launched in
        // its place.
        super.onBackPressed();

        Intent intent=new Intent(Home_activity.this,Secondstart_activity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        interstitial =new FullScreenAd (this);
        interstitial.setUnitId(getString(R.string.interstitial_full_screen));
        //full screen
        interstitial.setListener(new HomeAdListener (this));
        // Loading starts here, after interstitial is assigned, because loadAd reads the field
        // without a null check.
        loadAd(this);

        startButton=findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home_activity.this,MainActivity.class));
                // The destination starts first and the ad is shown afterwards, so navigation
                // happens whether or not an ad is ready.
                showInterstitial(Home_activity.this);
            }
        });
        albumButton= findViewById(R.id.myalbum);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home_activity.this,MyAlbumActivity.class));
                showInterstitial(Home_activity.this);
            }
        });
        cutterButton=findViewById(R.id.mp3cutter);
        cutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home_activity.this,AudioFetcherActivity.class));
                showInterstitial(Home_activity.this);

            }
        });

    }
    /**
     * Does nothing when the ad is missing or not yet loaded, so a click made before loading
     * finishes only navigates.
     */
    public static void showInterstitial( Home_activity activity) {
        if (activity.interstitial!= null && activity.interstitial.isReady()) {
            activity.interstitial.
                    delegate.show();
        }
    }
    public static void loadAd(Home_activity activity) {
        FullScreenAd  interstitialAd = activity.interstitial;
        // A default request with no options set; only its data is handed to the delegate.
        AdLoadRequest request = new AdLoadRequest.Builder().build();
            interstitialAd.
                    delegate.load(request.data);
    }
}
