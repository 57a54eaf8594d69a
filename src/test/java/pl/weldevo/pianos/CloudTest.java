/*
 * Drives the cloud songs tab end to end under Robolectric. Before each test a songs server starts
 * on port 8089 from a seed file, and it is stopped afterwards. Tests open the cloud list, read
 * titles from the list adapter, tap row buttons and compare the notices the activity shows. They
 * cover liking, search, sorting, adding cloud songs to the playlist, paging, sharing a user song
 * and a server that is down. Helpers mostly wait on a condition; a fixed sleep is used only where
 * an answer must arrive before a check.
 */
package pl.weldevo.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.repository.Utils;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * startServer replaces this. A test that stops the server itself sets it to null, so tearDown
     * does not stop it a second time.
     */
    private songserver.SongsServer server;
    private Screen screen;

    @Before
    public void setUp() {
        startServer("stubs/songserver/seed.json");
        screen = Screen.start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer(String seed) {
        server = new songserver.SongsServer(8089, seed);
        server.start();
    }

    private void openCloud() {
        // The folders button opens the list panel and the cloud title switches it to cloud songs.
        // Waiting for three titles matches the default seed, whose three names the first test
        // asserts.
        screen.click(R.id.foldersButton);
        screen.click(R.id.cloudListTitleTextView);
        screen.waitFor(() -> names().size() == 3);
    }

    /** Song titles of the open list, ad rows left out. */
    private List<String> names() {
        ListAdapter adapter = screen.playlist().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items are skipped, so an index into the returned list is not an adapter
            // position.
            if (adapter.getItem(i) != null) names.add(((ISongData) adapter.getItem(i)).getTitle());
        }
        return names;
    }

    /** A fresh view of the song's row. */
    private View row(String title) {
        ListAdapter adapter = screen.playlist().getAdapter();
        int i = 0;
        while (adapter.getItem(i) == null || !((ISongData) adapter.getItem(i)).getTitle().equals(title)) i++;
        return screen.row(i);
    }

    private void tap(String title, int button) {
        // The main-thread work of the click runs for 100 ms before the caller checks the result.
        row(title).findViewById(button).performClick();
        screen.idle(100);
    }

    private boolean notice(int id) {
        // Compares the text of the current notice with the string resource.
        return screen.activity.getString(id).equals(screen.notice());
    }

    @Test
    public void cloudTabLikesOnceSearchesAndSorts() throws InterruptedException {
        openCloud();
        assertEquals(List.of("Morning scale", "Three chords", "Evening song"), names());
        // One like raises the count to 3 and switches the icon to the on drawable. A second tap on
        // the same row gives the already-liked notice instead.
        tap("Morning scale", R.id.likeSongButton);
        screen.waitFor(() -> notice(R.string.like_success_info));
        TextView liked = row("Morning scale").findViewById(R.id.likeSongButton);
        assertEquals("3", liked.getText().toString());
        assertEquals(R.drawable.loadtracks_like_on, shadowOf(liked.getCompoundDrawables()[0]).getCreatedFromResId());
        tap("Morning scale", R.id.likeSongButton);
        assertTrue(notice(R.string.sound_is_already_liked_info));

        EditText search = screen.view(R.id.searchEditText);
        // Of the three titles only "Evening song" contains "v", so a filtered list would hold one
        // title. It still holds three after the 500 ms sleep, which shows that a one-letter query
        // is not applied, while the two-letter "ev" is.
        search.setText("v");
        Thread.sleep(500);
        screen.idle(100);
        assertEquals(3, names().size());
        search.setText("ev");
        screen.waitFor(() -> names().equals(List.of("Evening song")));
        Spinner sort = screen.view(R.id.sortInfoSpinner);
        // Choosing a sort brings all three songs back, although the search box still holds "ev".
        sort.setSelection(1);
        screen.waitFor(() -> names().equals(List.of("Three chords", "Morning scale", "Evening song")));
        Thread.sleep(300); // sort changes closer than 300 ms apart are dropped
        sort.setSelection(2);
        screen.waitFor(() -> names().equals(List.of("Evening song", "Three chords", "Morning scale")));
    }

    @Test
    public void playedAndAddedSongsExplainedOnceListedWithLikesAndOnlyUnlisted() {
        openCloud();
        // Row 2 is "Evening song", the third title in the order asserted above.
        screen.clickRow(2);
        assertEquals("Evening song", screen.text(R.id.playerStatusSecondTextView));
        screen.click(R.id.likePlayerPianoStatusTextView);
        // Likes from the player's status bar. The count becomes "1", so the song had no likes
        // before.
        screen.waitFor(() -> "1".equals(screen.text(R.id.likePlayerPianoStatusTextView)));
        View add = screen.view(R.id.addPlayerPianoStatusTextView);
        screen.click(R.id.addPlayerPianoStatusTextView);
        // The first add from the player shows an explaining dialog. Confirming it adds the song
        // and hides the add button.
        screen.clickInDialog(R.id.dialogOkButton);
        assertEquals(View.GONE, add.getVisibility());

        screen.click(R.id.foldersButton);
        screen.waitFor(() -> names().size() == 3);
        tap("Morning scale", R.id.addSongButton);
        // After that first explanation, adding from a list row opens no dialog, and a second tap
        // reports that the song is already listed.
        assertNull(screen.dialog());
        tap("Morning scale", R.id.addSongButton);
        assertTrue(notice(R.string.song_is_already_on_list_info));
        screen.clickRow(1);
        // Playing "Three chords", which is not added, shows the add button again.
        assertEquals(View.VISIBLE, add.getVisibility());

        screen.click(R.id.foldersButton);
        screen.click(R.id.playlistTitleTextView);
        // getPlaylistFiles puts added cloud songs last, so the last row is one of the two songs
        // added here, and playing it hides the add button.
        screen.clickRow(screen.playlist().getAdapter().getCount() - 1);
        assertEquals(View.GONE, add.getVisibility());
        screen.click(R.id.foldersButton);
        // The like made from the player also shows in the list row.
        assertEquals("1", ((TextView) row("Evening song").findViewById(R.id.likeSongButton)).getText().toString());
        tap("Evening song", R.id.deleteSongButton);
        screen.clickInDialog(R.id.dialogOkButton);
        assertFalse(names().contains("Evening song"));
        screen.click(R.id.cloudListTitleTextView);
        // The cloud tab lists all three songs again once it has loaded.
        screen.waitFor(() -> names().size() == 3);
    }

    @Test
    public void nextPageLoadsOnScrollAlsoAfterASearchWithoutResults() throws InterruptedException {
        server.stop();
        startServer("src/test/resources/cloud-seed-63.json");
        screen.click(R.id.foldersButton);
        screen.click(R.id.cloudListTitleTextView);
        screen.waitFor(() -> names().size() == 50);
        EditText search = screen.view(R.id.searchEditText);
        search.setText("zz");
        screen.waitFor(() -> names().isEmpty());
        Thread.sleep(500); // the empty search's answer
        screen.idle(100);
        search.setText("");
        screen.waitFor(() -> names().size() == 50);
        // Row 45 lies near the end of the 50 loaded rows, which triggers the next page: 50 + 13 =
        // 63.
        screen.playlist().setSelection(45);
        screen.waitFor(() -> names().size() == 63);
    }

    /** Saves a 12-note, 11 s user song and opens the local list. */
    private void openUserSong() {
        List<MidiNote> notes = new ArrayList<>();
        // Notes start at 0, 1000 … 11000 ms and last 500 ms each, so the last one ends at 11500
        // ms, and getLengthSeconds gives 11500 / 1000 = 11.
        for (int i = 0; i < 12; i++) notes.add(new MidiNote(i * 1000, 0, 60 + i, 500));
        Utils.createNewUserFile(notes, PianoApplication.appComponent.getRepositoryModule().getRealm(), "My tune");
        screen.click(R.id.foldersButton);
    }

    @Test
    public void sharingPostsTheUserSongAndMarksItShared() {
        openUserSong();
        tap("My tune", R.id.shareButton);
        screen.clickInDialog(R.id.dialogOkButton);
        // Without premium the song is not sent, and the no-reward-ad notice shows.
        assertTrue(notice(R.string.no_reward_ad_info));
        // Once premium is set, the next share goes to the server; a third tap opens the
        // already-shared dialog.
        screen.activity.getCoreManager().getPremiumFlow().setValue(true);
        screen.idle(100);
        tap("My tune", R.id.shareButton);
        screen.clickInDialog(R.id.dialogOkButton);
        screen.waitFor(() -> notice(R.string.song_shared_success_info));
        tap("My tune", R.id.shareButton);
        TextView text = screen.dialog().getDialog().findViewById(R.id.dialogTextView);
        assertEquals(screen.activity.getString(R.string.already_shared_song_info), text.getText().toString());

        screen.clickInDialog(R.id.dialogOkButton);
        screen.click(R.id.cloudListTitleTextView);
        // The shared song, stored by onSongShared, brings the cloud list to four.
        screen.waitFor(() -> names().size() == 4);
        assertTrue(names().contains("My tune"));
        // names() counts four songs while adapter item 4 is a song, so at least one of items 0 to
        // 3 is null. The shared song keeps its 11 s length.
        assertEquals(11, ((ISongData) screen.playlist().getAdapter().getItem(4)).getLengthSeconds());
    }

    @Test
    public void serverDownShowsInternetNoticesAndListStaysUsable() {
        server.stop();
        openUserSong();
        // Premium makes the later share go to the server, so the error comes from the network.
        screen.activity.getCoreManager().getPremiumFlow().setValue(true);
        screen.click(R.id.cloudListTitleTextView);
        screen.waitFor(() -> notice(R.string.load_songs_internet_error_info));
        // After a restart, switching tabs away and back loads the list again.
        startServer("stubs/songserver/seed.json");
        screen.click(R.id.playlistTitleTextView);
        screen.click(R.id.cloudListTitleTextView);
        screen.waitFor(() -> names().size() == 3);

        server.stop();
        // Already stopped here, so tearDown must skip it.
        server = null;
        tap("Three chords", R.id.likeSongButton);
        screen.waitFor(() -> notice(R.string.like_song_check_internet_connection_info));
        screen.click(R.id.playlistTitleTextView);
        tap("My tune", R.id.shareButton);
        screen.clickInDialog(R.id.dialogOkButton);
        screen.waitFor(() -> notice(R.string.song_share_error_check_internet_connection_info));
    }
}
