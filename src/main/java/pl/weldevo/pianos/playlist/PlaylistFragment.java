/*
 * Hosts the playlist screen: one ListView shared by a local tab and a cloud tab, with a search bar
 * shown only in cloud mode. Controllers call bindAdapter to install themselves. The tab title
 * listeners then ask the activity to load the other playlist, which binds an adapter again. The
 * view fields are bound in onCreateView and cleared in onDestroyView, so every method that touches
 * them needs the view to exist. cloudMode records the active tab and decides the title styling and
 * the search bar visibility.
 */
package pl.weldevo.pianos.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.PianoActivity;

public class PlaylistFragment extends Fragment {

    @BindView(R.id.playlistListView)
    ListView playlistListView;
    @BindView(R.id.playlistTitleTextView)
    TextView playlistTitleTextView;
    @BindView(R.id.cloudListTitleTextView)
    TextView cloudListTitleTextView;
    @BindView(R.id.searchEditText)
    EditText searchEditText;
    @BindView(R.id.searchEditTextLayout)
    RelativeLayout searchEditTextLayout;
    @BindView(R.id.sortInfoSpinner)
    Spinner sortInfoSpinner;

    private Unbinder unbinder;
    /**
     * True while the cloud tab is active. It is set by setCloudMode or the tab listeners, and read
     * whenever an adapter is bound.
     */
    private boolean cloudMode = false;

    private void setTitleStyle(boolean cloud) {
        if (cloud) {
            playlistTitleTextView.setBackgroundResource(R.drawable.playlist_title_off);
            cloudListTitleTextView.setBackgroundResource(R.drawable.playlist_title_on);
        } else {
            playlistTitleTextView.setBackgroundResource(R.drawable.playlist_title_on);
            cloudListTitleTextView.setBackgroundResource(R.drawable.playlist_title_off);
        }
    }

    private PianoActivity getPianoActivity() {
        return (PianoActivity) getActivity();
    }

    private void showSearchBar() {
        setTitleStyle(cloudMode);
        // Clearing the text emits an empty query through getSearchTextChanges to whoever
        // subscribed to it.
        searchEditText.setText("");
        searchEditTextLayout.setVisibility(View.VISIBLE);
    }

    private void hideSearchBar() {
        setTitleStyle(cloudMode);
        searchEditTextLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Installs the adapter as both the list adapter and the click handler, then updates the tabs
     * and search bar for the current mode. The tab listeners are replaced on each call.
     */
    public void bindAdapter(PlaylistAdapter adapter) {
        playlistListView.setAdapter(adapter);
        playlistListView.setOnItemClickListener(adapter);
        if (cloudMode) {
            showSearchBar();
        } else {
            hideSearchBar();
        }
        // The mode changes only on a real switch, so tapping the tab that is already active does
        // not load its playlist again.
        playlistTitleTextView.setOnClickListener(view -> {
            if (cloudMode) {
                cloudMode = false;
                getPianoActivity().loadLocalPlaylistAction();
            }
        });
        cloudListTitleTextView.setOnClickListener(view -> {
            if (!cloudMode) {
                cloudMode = true;
                getPianoActivity().loadCloudPlaylistAction();
            }
        });
    }

    /**
     * Fills the spinner from the listModeValues array and selects mode, so the spinner position
     * equals the sort mode. The returned stream emits later selections as positions. Every
     * selection, the initial one included, passes through onSortChanged before the skip.
     */
    public Observable<Integer> setupSortSpinner(int mode) {
        String[] modeValues = getResources().getStringArray(R.array.listModeValues);
        ArrayAdapter<String> langArrayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item,
                modeValues);
        langArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sortInfoSpinner.setAdapter(langArrayAdapter);
        sortInfoSpinner.setSelection(mode);
        // the first emission is the initial selection, so it is skipped
        return RxAdapterView.itemSelections(sortInfoSpinner)
                .doOnNext((Consumer<Integer>) this::onSortChanged)
                .skip(1L);
    }

    public void setCloudMode(boolean cloudMode) {
        this.cloudMode = cloudMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.double_playlist_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    public InitialValueObservable<TextViewTextChangeEvent> getSearchTextChanges() {
        return RxTextView.textChangeEvents(searchEditText);
    }

    public void scrollListToTop() {
        playlistListView.setSelectionAfterHeaderView();
        playlistListView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PianoActivity activity = getPianoActivity();
        // getActivity returns null when the fragment is not attached, and registration is skipped
        // in that case.
        if (activity != null) {
            activity.setPlaylistFragment(this);
        }
    }

    public void resetSortSpinner() {
        // Moves the spinner to the first entry only when another entry is selected.
        if (sortInfoSpinner.getSelectedItemPosition() != 0) {
            sortInfoSpinner.setSelection(0);
        }
    }

    public void onSortChanged(Integer mode) {
        // Choosing any mode other than 0 clears the search text, so a query does not stay next to
        // a sorted list.
        if (mode != 0) {
            searchEditText.setText("");
        }
    }
}
