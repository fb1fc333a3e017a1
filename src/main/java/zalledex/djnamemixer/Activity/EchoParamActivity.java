/*
 * Shows a scrollable list of values for one echo setting and writes the tapped value into a static
 * AudioSettings field before closing. The caller chooses the setting with the integer intent extra
 * "pp": 1 means in gain, 2 out gain and 3 delay, and any other value is handled as decay for the
 * heading, the tick and the stored field. The adapter lists the in_out_gain string array for types
 * 1, 2 and 4, and the generated delayValues list for every other type. It marks the row whose text
 * equals the current setting. Settings are compared and stored as the row's displayed text, not as
 * numbers.
 */
package zalledex.djnamemixer.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalledex.djnamemixer.R;

import java.util.ArrayList;

import unnamed.AudioSettings;

public class EchoParamActivity extends AppCompatActivity {

//============================================================================================
    // Widget GUI Declaration
//============================================================================================

    public RecyclerView recyclerView;
    public EchoParamAdapter adapter;
    public RelativeLayout backLayout;
    public TextView headingText;

//============================================================================================
    // Internal Variable declaration
//============================================================================================

    public ArrayList<String> delayValues = new ArrayList<>();
    /**
     * Holds -1 until onCreate reads the intent, and stays -1 when the extra is absent; the
     * heading, tick and click branches treat that value like decay.
     */
    public int paramType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);

//============================================================================================
    // Widget GUI Initialization
//============================================================================================

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        headingText = (TextView) findViewById(R.id.headingMain);

//============================================================================================
    // Listing values from 100 to 1900, used for the delay param.
//============================================================================================

        for (int i = 100; i <= 1900; i += 10)
            delayValues.add(i + "");

//============================================================================================
    // Getting intent value and then setting the heading to display the param name
//============================================================================================

        paramType = getIntent().getIntExtra("pp", -1);
        // Picks the heading from the extra: 1 is in gain, 2 out gain and 3 delay. Every other
        // value, including the default -1, falls through to decay.
        if(paramType == 1){
            headingText.setText(getString(R.string.in_gain));
        }
        else if(paramType == 2){
            headingText.setText(getString(R.string.out_gain));

        }
         else if(paramType == 3){
            headingText.setText(getString(R.string.delay));
        }
        else{
            headingText.setText(getString(R.string.decay));
        }

        // The adapter reads paramType and delayValues, and both are already set above when it is
        // attached below.
        adapter = new EchoParamAdapter();

//============================================================================================
    // RecyclerView setup
//============================================================================================

        recyclerView.setHasFixedSize(true);
        // A vertical, non-reversed list; setHasFixedSize marks the view's own size as independent
        // of its rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

//============================================================================================
    // Back button closes the activity
//============================================================================================

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EchoParamActivity.this.finish();
            }
        });

    }

    /**
     * Chooses its row source and which AudioSettings field to read and write from the activity's
     * paramType, so it must only be used after onCreate has set that value.
     */
    class EchoParamAdapter extends RecyclerView.Adapter {

        public class EchoParamViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView, tickedIcon;
            public RelativeLayout rowLayout;
            public TextView titleText;

            @SuppressLint("WrongConstant")
            public EchoParamViewHolder(View v) {
                super(v);

//============================================================================================
    // Widget GUI Initialization
//============================================================================================

                rowLayout = (RelativeLayout) v.findViewById(R.id.rel);
                RelativeLayout play = (RelativeLayout) v.findViewById(R.id.playPause);
                titleText = (TextView) v.findViewById(R.id.pretv);
                tickedIcon = (ImageView) v.findViewById(R.id.ticked);
                imageView = (ImageView) v.findViewById(R.id.img);
                imageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {

//============================================================================================
    // Gain and decay params use the in_out_gain array, delay uses the generated list
//============================================================================================

            if(paramType==1 || paramType == 2 || paramType == 4){
                // Types 1, 2 and 4 list the in_out_gain resource array, which is fetched again on
                // each call. The count and the bound text come from the same array, so every bound
                // position is in range.
                return EchoParamActivity.this.getResources().getStringArray(R.array.in_out_gain).length;
            }
            else{
                // delayValues holds 100, 110, … 1900, which is (1900 - 100) / 10 + 1 = 181 rows,
                // each a string such as "250".
                return delayValues.size();
            }

        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

//============================================================================================
    // Getting Values from ViewHolder
//============================================================================================

            final EchoParamViewHolder viewHolder = (EchoParamViewHolder) holder;

            // Rows alternate colours by position: even positions such as 0 and 2 are white, and
            // odd positions such as 1 and 3 use AquaGreenTrans.
            if (position % 2 != 1) {
                viewHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            else {
                viewHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            }

            // Uses the same type test as getItemCount, so each position indexes the list that was
            // counted for it.
            if(paramType==1 || paramType == 2 || paramType == 4){
                viewHolder.titleText.setText(getResources().getStringArray(R.array.in_out_gain)[position]);
            }
            else{
                viewHolder.titleText.setText(delayValues.get(position));
            }


            // The tick compares the stored setting with the row text as exact strings, so "250"
            // matches only a row reading exactly "250". Both branches set visibility because
            // holders are recycled.
            if(paramType==1){
                if (AudioSettings.echoInGain.equals(viewHolder.titleText.getText().toString())) {
                    viewHolder.tickedIcon.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.tickedIcon.setVisibility(View.GONE);
                }

            }
            else if(paramType==2){
                if (AudioSettings.echoOutGain.equals(viewHolder.titleText.getText().toString())) {
                        viewHolder.tickedIcon.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.tickedIcon.setVisibility(View.GONE);
                }

            }
            else if(paramType==3){

                if (AudioSettings.echoDelay.equals(viewHolder.titleText.getText().toString())) {
                    viewHolder.tickedIcon.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.tickedIcon.setVisibility(View.GONE);
                }

            }
            else{
                if (AudioSettings.echoDecay.equals(viewHolder.titleText.getText().toString())) {
                    viewHolder.tickedIcon.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.tickedIcon.setVisibility(View.GONE);
                }

            }


//============================================================================================
    // RecyclerView ClickListener Implementation
//============================================================================================

            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the displayed text of the tapped row in the field chosen by
                    // paramType. The listener is replaced on every bind, so the text it reads
                    // belongs to the row's current position.
                    if(paramType==1){
                        AudioSettings.echoInGain = viewHolder.titleText.getText().toString();
                        EchoParamActivity.this.finish();
                    }
                    else if(paramType==2){
                        AudioSettings.echoOutGain = viewHolder.titleText.getText().toString();
                        EchoParamActivity.this.finish();
                    }
                    else if(paramType==3){
                        AudioSettings.echoDelay = viewHolder.titleText.getText().toString();
                        EchoParamActivity.this.finish();
                    }
                    else{
                        AudioSettings.echoDecay = viewHolder.titleText.getText().toString();
                        EchoParamActivity.this.finish();
                    }

                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use recycle_items, a different layout from the delay list's recycle_items2, and
            // are inflated without a parent view.
            return new EchoParamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }
    }
}
