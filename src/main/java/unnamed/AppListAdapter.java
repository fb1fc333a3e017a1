package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalledex.djnamemixer.Adapter.AppList_Adapter_splash1$1;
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
        holder.label.setText(names[position]);
        holder.itemView.setOnClickListener(new AppList_Adapter_splash1$1(this, position));
    }

    @Override
    public int getItemCount() {
        return appLinks.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public AppViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.pretv);
        }
    }
}
