package pl.weldevo.pianos.playlist;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A playlist's rows and its click handling, which PlaylistFragment binds to its list view.
 */
public interface PlaylistAdapter extends ListAdapter, AdapterView.OnItemClickListener {
}
