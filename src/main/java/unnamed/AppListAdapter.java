/*
 * Binds parallel arrays of app names and links to rows of ring_item, each name in its pretv text
 * view. Binding attaches a LinkClickListener that remembers the adapter and the row's position; on
 * a tap it reads the link back from appLinks and hands it to the system as a view intent.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.util.List;

/**
 * The start screen's list of apps: a name each, and a tap opens its link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public final Context context;
    public final String[] names;
    public final List<String> appLinks;

    public AppListAdapter(Context context, String[] names, List<String> appLinks) {
        this.context = context;
        this.names = names;
        this.appLinks = appLinks;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.ring_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // names is read at the same position as appLinks, so it must hold at least as many entries
        // as appLinks.
        holder.label.setText(names[position]);
        holder.itemView.setOnClickListener(new LinkClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // The row count comes from appLinks; e.g. five links and five names give five rows.
        return appLinks.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public AppViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.pretv);
        }
    }

    /**
     * Click handler for one app row: opens that row's link from appLinks with a view intent. If no
     * installed app can handle it, a toast is shown instead.
     */
    public static class LinkClickListener implements View.OnClickListener {
        public final AppListAdapter adapter;
        public final int position;

        public LinkClickListener(AppListAdapter adapter, int position){
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position is fixed when the row is bound; a rebind sets a new listener, so a
            // reused row opens its new link.
            String link = adapter.appLinks.get(position);
            // Uri.parse does not check the text; a link that no installed app claims ends in the
            // catch below.
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                adapter.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(adapter.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
