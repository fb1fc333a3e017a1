package zalledex.djnamemixer.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import unnamed.AppListAdapter;

/**
 * Click handler for one app row: opens that row's link from appLinks with a view intent. If no
 * installed app can handle it, a toast is shown instead.
 */
public class AppList_Adapter_splash1$1 implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final int position;

    public AppList_Adapter_splash1$1(AppListAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String link = adapter.appLinks.get(position);
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
}
