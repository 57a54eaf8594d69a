/*
 * Drives the online song list in one of three sort modes. Mode 0 shows all songs or a text search,
 * loaded page by page; modes 1 and 2 show the hot and new song streams. Rows reach the list only
 * through the repository streams, whose subscriptions replace the adapter contents in showResults.
 * The refresh calls fetch data and report a count that bounds further paging. attachFragment must
 * run first, because it binds the list and wires the debounced search text and the throttled sort
 * spinner that drive everything else. Paging, search and error handling share lastPage, totalCount
 * and searchQuery.
 */
package pl.weldevo.pianos.playlist;

import static pl.weldevo.pianos.language.LanguageUtils.errorLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import io.realm.RealmResults;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.repository.CloudSongData;

public class CloudPlaylistController extends BasePlaylistAdapter {

    private final PianoActivity activity;
    private final GameController gameController;
    private PlaylistFragment fragment;
    private Disposable searchDisposable;
    /**
     * 0 is the paged all-songs or search mode, 1 the hot-songs stream and 2 the new-songs stream;
     * only mode 0 pages on scroll.
     */
    private int sortMode;
    /**
     * Highest page already requested; it is reset to 0 on a new query or an error so that page 1
     * can be fetched again.
     */
    private int lastPage = 0;
    /**
     * Upper bound for page numbers, replaced by each count that a page refresh reports;
     * Integer.MAX_VALUE means no bound is known yet.
     */
    private int totalCount = Integer.MAX_VALUE;
    private CharSequence searchQuery = "";

    public CloudPlaylistController(PianoActivity activity, GameController gameController) {
        super(activity, 0);
        this.activity = activity;
        this.gameController = gameController;
    }

    private void onPositionVisible(int position) {
        if (sortMode == 0) {
            // Requests the page after the one the row falls in, with a 25-row lead: rows 0 to 24
            // ask for page 1, rows 25 to 74 for page 2 and row 75 for page 3, so the next page
            // loads before the end is reached.
            int page = (position + 25) / 50;
            requestPage(page + 1, searchQuery);
        }
    }

    private void subscribeHotSongs() {
        Disposable disposable = gameController.getRepositoryModule().getHotSongs()
                .subscribe(this::showResults, errorLogger("CloudPlaylistController.showHotSongs: "));
        activity.getDisposables().add(disposable);
    }

    private void subscribeNewSongs() {
        Disposable disposable = gameController.getRepositoryModule().getNewSongs()
                .subscribe(this::showResults, errorLogger("CloudPlaylistController.showNewSongs: "));
        activity.getDisposables().add(disposable);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ISongData song = getItem(position);
        // Ad rows and rows whose song lookup returned null both get a placeholder, and only song
        // rows trigger paging.
        if (isAdPosition(position) || song == null) {
            return createPlaceholderView(parent, inflater, position);
        } else {
            onPositionVisible(position);
            Timber.d(song.toString());
            // Only showResults adds rows, and it adds CloudSongData, so this cast holds for every
            // song row.
            return createCloudView(parent, inflater, (CloudSongData) song, view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Ad rows report the click, and song rows select the song. A row with no song does nothing
        // beyond the click sound.
        activity.playClickSound(16);
        if (isAdPosition(position)) {
            gameController.onAdClicked();
            activity.closePlaylistFragment();
        } else {
            ISongData song = getItem(position);
            if (song != null) {
                gameController.selectSong(song);
                activity.closePlaylistFragment();
            }
        }
    }

    private void likeSong(CloudSongData song) {
        Timber.d(song.toString());
        gameController.playClickSound(17);
        gameController.likeSong(song, null);
    }

    private View createCloudView(ViewGroup parent, LayoutInflater inflater,
                                 CloudSongData song, View convertView) {
        // A recycled view is reused only if its tag shows it came from this layout, because the
        // list also holds ad and placeholder rows with other layouts.
        if (convertView == null || convertView.getTag() == null ||
                !convertView.getTag().equals("playlist_cloud_element"))
        {
            convertView = inflater.inflate(R.layout.playlist_cloud_element, parent, false);
            convertView.setTag("playlist_cloud_element");
        }

        TextView textView = (TextView) convertView.findViewById(R.id.playlistTextView);
        textView.setText(song.getCloudName());

        TextView likeButton = (TextView) convertView.findViewById(R.id.likeSongButton);
        // Listeners are set on every bind so that a recycled row acts on the song it now shows.
        likeButton.setOnClickListener(item -> likeSong(song));
        likeButton.setText(song.getLikesCountString());
        if (song.isLiked()) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_on, 0, 0, 0);
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_off, 0, 0, 0);
        }

        View addSongButton = convertView.findViewById(R.id.addSongButton);
        addSongButton.setOnClickListener(item -> addSong(song));

        return convertView;
    }

    private void onSortModeChanged(Integer mode) {
        sortMode = mode;
        fragment.scrollListToTop();

        reloadSongs();
    }

    private void reloadSongs() {
        switch (sortMode) {
            case 0:
                // Mode 0 reloads all songs only when no query is set; with a query, the search
                // results already shown stay.
                if (searchQuery == null || searchQuery.length() == 0) {
                    runSearch("");
                }
                break;
            case 1:
                gameController.getRepositoryModule().refreshHotSongs(this::onError);
                subscribeHotSongs();
                break;
            case 2:
                gameController.getRepositoryModule().refreshNewSongs(this::onError);
                subscribeNewSongs();
                break;
        }
    }

    private void requestPage(int page, CharSequence query) {
        // Skips pages already requested and pages past the reported bound: with lastPage 2 and
        // totalCount 5, page 3 is fetched and page 6 is not. lastPage is set before the fetch, so
        // repeated calls for the same page fetch it once.
        if (page > lastPage && page <= totalCount) {
            lastPage = page;
            fetchPage(page, query);
        }
    }

    private Disposable songsObservable(int page) {
        return gameController.getRepositoryModule().refreshSongs(page, this::onError)
                .onErrorReturnItem(Integer.valueOf(totalCount))
                .subscribe(count -> totalCount = count, this::onError);
    }

    private void runSearch(CharSequence query) {
        // An empty query lists all songs, and any other text runs a search.
        Disposable disposable = query.length() == 0
                ? allSongsObservable()
                : searchObservable(query);
        activity.getDisposables().add(disposable);
    }

    private Disposable searchObservable(CharSequence query) {
        return gameController.getRepositoryModule().searchSongs(query)
                .subscribe(this::showResults, errorLogger("CloudPlaylistController.searchSongs: "));
    }

    private Disposable allSongsObservable() {
        return gameController.getRepositoryModule().getSongs()
                .subscribe(this::showResults, errorLogger("CloudPlaylistController.showAllSongs: "));
    }

    private void addSong(CloudSongData song) {
        gameController.playClickSound(15);
        gameController.addCloudSong(song, null);
    }

    private void fetchPage(int page, CharSequence query) {
        // A null query fetches nothing. An empty one pages the plain song list, and anything else
        // pages the search.
        if (query != null) {
            Disposable disposable;
            if (query.length() == 0) {
                disposable = songsObservable(page);
            } else {
                disposable = searchPageObservable(page, query);
            }
            activity.getDisposables().add(disposable);
        }
    }

    public void attachFragment(PlaylistFragment fragment) {
        // Ads are hidden for premium users. This is set before binding, so the first rows already
        // use it.
        setAdsRemoved(activity.isPremium());
        this.fragment = fragment;
        fragment.bindAdapter(this);
        // Drops rows left from an earlier list before the new subscriptions refill it.
        clear();
        subscribeSearchText(fragment.getSearchTextChanges());
        subscribeSortChanges(fragment.setupSortSpinner(sortMode));
        // In mode 0, the search text stream emits its current value on subscription. That emission
        // loads page 1 and the song list through onSearchTextChanged, so only the other modes need
        // an explicit reload.
        if (sortMode != 0) {
            reloadSongs();
        }
    }

    private void subscribeSortChanges(Observable<Integer> sortChanges) {
        Disposable disposable = sortChanges
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSortModeChanged, errorLogger("CloudPlaylistController.textChanges: "));
        activity.getDisposables().add(disposable);
    }

    private Disposable searchPageObservable(int page, CharSequence query) {
        return gameController.getRepositoryModule().refreshSongs(query, page, this::onError)
                .onErrorReturnItem(Integer.valueOf(totalCount))
                .subscribe(count -> totalCount = count,
                        errorLogger("CloudPlaylistController.refreshSearchSongs: "));
    }

    private void onError(Throwable e) {
        gameController.onRefreshSongsError(e);
        // Resetting paging lets the next visible song row request page 1 again.
        lastPage = 0;
        totalCount = Integer.MAX_VALUE;
    }

    private void showResults(RealmResults<CloudSongData> songs) {
        clear();
        addAll(songs);
    }

    private void subscribeSearchText(InitialValueObservable<TextViewTextChangeEvent> textChanges) {
        // Calling attach a second time replaces the search subscription instead of adding a
        // parallel one.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        searchDisposable = textChanges
                .debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(TextViewTextChangeEvent::text)
                .subscribe(this::onSearchTextChanged,
                        errorLogger("CloudPlaylistController.textChanges: "));
        activity.getDisposables().add(searchDisposable);
    }

    private void onSearchTextChanged(CharSequence query) {
        searchQuery = query;
        // An empty query in mode 0 restarts paging and shows all songs, and a query of two or more
        // characters restarts paging for the search in any mode. A single character, or clearing
        // the text in another mode, changes only searchQuery.
        if (query.length() == 0 && sortMode == 0) {
            clear();
            lastPage = 0;
            totalCount = Integer.MAX_VALUE;
            requestPage(1, query);
            runSearch(query);
        } else if (query.length() >= 2) {
            clear();
            lastPage = 0;
            totalCount = Integer.MAX_VALUE;
            requestPage(1, query);
            runSearch(query);
            // A search always runs in mode 0, so the spinner is moved back to its first entry.
            // That selection later reaches onSortModeChanged, where reloadSongs does nothing
            // because a query is set.
            if (sortMode != 0) {
                fragment.resetSortSpinner();
                sortMode = 0;
            }
        }
    }

}
