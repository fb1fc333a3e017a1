/*
 * Fragment listing saved creations. Each time its view is created it empties the shared static
 * CreationList.items, runs a CreationLoader on the "Mp3 Joiner" folder at the root of external
 * storage, and binds that same list to an AudioJoinerAdapter.
 */
package zalledex.djnamemixer.joiner;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import zalledex.djnamemixer.R;

import unnamed.AudioJoinerAdapter;
import unnamed.CreationList;
import unnamed.CreationLoader;

public class Mp3Joiner extends Fragment {
    public ListView listView;
    public CreationLoader creationLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View inflate = inflater.inflate(R.layout.activity_my_creation_joiner, container, false);
        this.listView = (ListView) inflate.findViewById(R.id.lvMyCreation);
        // The static list outlives the fragment, so it is emptied before each load.
        CreationList.items.clear();
        this.creationLoader = new CreationLoader();
        this.creationLoader.load(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mp3 Joiner/");
        this.listView.setAdapter(new AudioJoinerAdapter(CreationList.items, getActivity()));
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
