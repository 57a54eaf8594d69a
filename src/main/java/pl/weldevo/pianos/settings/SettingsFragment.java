/*
 * Shows the settings as a list: the fragment inflates its layout and gives the adapter it was
 * handed to the list view, so every row comes from that adapter.
 */
package pl.weldevo.pianos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import pl.weldevo.pianolessonsbach.R;

/**
 * The settings panel: one row for each setting of the adapter.
 */
public class SettingsFragment extends Fragment {

    private SettingsAdapter settingsAdapter;

    /**
     * Call this before the view is created, because onCreateView reads the field only once; a
     * later call does not reach a list that is already shown.
     */
    public void setSettingsAdapter(SettingsAdapter settingsAdapter) {
        this.settingsAdapter = settingsAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        ListView listView = view.findViewById(R.id.settingsListView);
        listView.setAdapter(settingsAdapter);
        return view;
    }
}
