/*
 * Tests recording and user songs. It covers the record timer and its blinking icon, saving
 * recorded key taps under a name, and the playlist rows of user songs with rename, share and
 * delete. User songs are written straight into the app's Realm with Utils.createNewUserFile and
 * read back from it. In the playlist they follow the three lessons and the ad row, starting at
 * position 4. Keys are tapped with raw touch events on the keyboard, and name dialogs are filled
 * through their EditText. Steps that depend on the recorder's real-time clock use Thread.sleep or
 * Screen.waitFor.
 */
package pl.weldevo.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.UserSongData;
import pl.weldevo.pianos.repository.Utils;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Test
    public void recordCountsSecondsAndEmptyStopBringsStatusBack() throws Exception {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        // Row 1 loads the second lesson, whose title the status line shows again once recording
        // stops.
        screen.clickRow(1);
        screen.click(R.id.recordButton);
        screen.waitFor(() -> "Recording".equals(screen.text(R.id.playerStatusFirstTextView)));
        screen.waitFor(() -> "00:01".equals(screen.text(R.id.playerStatusSecondTextView)));
        // The record icon alternates each second: btn_rec_2 at 00:01, btn_rec_1 at 00:02.
        assertEquals(R.drawable.btn_rec_2, imageOf(screen, R.id.recordButton));
        screen.waitFor(() -> "00:02".equals(screen.text(R.id.playerStatusSecondTextView)));
        assertEquals(R.drawable.btn_rec_1, imageOf(screen, R.id.recordButton));

        screen.click(R.id.stopButton);
        assertEquals("00:00/00:07", screen.text(R.id.playerStatusFirstTextView));
        assertNull(screen.dialog());
        // After an empty recording no save dialog opens, and the title returns only after about a
        // second. A real sleep is needed because the delay runs on the wall clock.
        Thread.sleep(1100);
        screen.idle(100);
        assertEquals("Twinkle Twinkle Little Star", screen.text(R.id.playerStatusSecondTextView));
    }

    @Test
    public void recordedKeysAreSavedByNameAndOfferedForSharing() throws Exception {
        Screen screen = Screen.start();
        screen.click(R.id.recordButton);
        // The taps are spread so the tenth comes after the timer shows 00:09, making the saved
        // length 10 seconds.
        for (int i = 0; i < 9; i++) press(screen, i);
        screen.waitFor(() -> "00:09".equals(screen.text(R.id.playerStatusSecondTextView)));
        press(screen, 9);
        // Clicking record a second time ends the recording and opens the save dialog. Until the
        // song is saved, the status shows the placeholder title.
        screen.click(R.id.recordButton);
        assertEquals("My recording", screen.text(R.id.playerStatusSecondTextView));
        assertEquals("Save recording", dialogText(screen, R.id.dialogTitleTextView));

        // An empty name keeps the dialog open with an error, and nothing is saved yet.
        enterName(screen, "");
        assertEquals("The name can't be empty.", dialogText(screen, R.id.dialogErrorTextView));
        enterName(screen, "Tune");
        // findFirst is enough because this is the only user song in the Realm.
        UserSongData song = realm().where(UserSongData.class).findFirst();
        assertEquals("Tune", song.getTitle());
        assertEquals(10, song.getMidiNotes().size());
        assertEquals(10, song.getLengthSeconds());
        // The first tap follows recording's start by about the 60 ms wait in press, so it starts
        // under 1000.
        assertTrue(song.getMidiNotes().get(0).getStartTime() < 1000);
        assertEquals("Tune", screen.text(R.id.playerStatusSecondTextView));

        assertEquals(screen.activity.getString(R.string.save_song_info), dialogText(screen, R.id.dialogTextView));
        assertEquals("Watch an ad and share", dialogText(screen, R.id.dialogOkButton));
        // Sharing asks for a rewarded ad first; here none is shown, and the no_reward_ad_info
        // notice appears instead.
        screen.clickInDialog(R.id.dialogOkButton);
        assertEquals(screen.activity.getString(R.string.no_reward_ad_info), screen.notice());
    }

    @Test
    public void userSongRowRenamesWithTheNameRule() {
        Screen screen = Screen.start();
        // The song occupies 0 to 3000 ms (three one-second notes), so its row reads 00:03.
        Utils.createNewUserFile(notes(3), realm(), "Mine");
        screen.click(R.id.foldersButton);
        clickInRow(screen, 4, R.id.editNameButton);
        assertEquals("Rename song", dialogText(screen, R.id.dialogTitleTextView));
        enterName(screen, "");
        assertEquals("The name can't be empty.", dialogText(screen, R.id.dialogErrorTextView));
        // 255 characters is rejected and 254 accepted, so 254 is the longest allowed name.
        enterName(screen, "x".repeat(255));
        assertEquals("The name is too long.", dialogText(screen, R.id.dialogErrorTextView));
        enterName(screen, "x".repeat(254));
        assertNull(screen.dialog());
        assertEquals("x".repeat(254) + " 00:03", rowText(screen, 4));

        clickInRow(screen, 4, R.id.editNameButton);
        enterName(screen, "y");
        assertEquals("y 00:03", rowText(screen, 4));
        assertEquals("y", realm().where(UserSongData.class).findFirst().getTitle());
    }

    @Test
    public void userSongRowSharesOnlyLongUnsharedSongsAndDeletesAfterConfirm() {
        Screen screen = Screen.start();
        Utils.createNewUserFile(notes(3), realm(), "Short");
        // Twelve notes end at 12000 ms, giving 00:12, long enough to share, while the 3-second
        // song is too short.
        UserSongData shared = Utils.createNewUserFile(notes(12), realm(), "Shared");
        realm().executeTransaction(r -> shared.setShared(true));
        Utils.createNewUserFile(notes(12), realm(), "Long");
        // With premium on, the share dialog uses the no-ads text and a plain Share button.
        screen.activity.getCoreManager().getPremiumFlow().setValue(true);
        screen.click(R.id.foldersButton);

        // Rows 4, 5 and 6 hold Short, Shared and Long, in the order they were created.
        clickInRow(screen, 4, R.id.shareButton);
        assertEquals(screen.activity.getString(R.string.to_short_song_info), dialogText(screen, R.id.dialogTextView));
        clickInRow(screen, 5, R.id.shareButton);
        assertEquals(screen.activity.getString(R.string.already_shared_song_info), dialogText(screen, R.id.dialogTextView));
        clickInRow(screen, 6, R.id.shareButton);
        assertEquals(screen.activity.getString(R.string.add_song_to_playlist_info_no_ads), dialogText(screen, R.id.dialogTextView));
        assertEquals("Share", dialogText(screen, R.id.dialogOkButton));
        screen.clickInDialog(R.id.dialogCancelButton);

        clickInRow(screen, 4, R.id.deleteSongButton);
        assertEquals("Delete song", dialogText(screen, R.id.dialogTitleTextView));
        screen.clickInDialog(R.id.dialogCancelButton);
        assertEquals(3, realm().where(UserSongData.class).findAll().size());
        clickInRow(screen, 4, R.id.deleteSongButton);
        // After deleting Short, Shared moves up to row 4.
        screen.clickInDialog(R.id.dialogOkButton);
        assertEquals(2, realm().where(UserSongData.class).findAll().size());
        assertEquals("Shared 00:12", rowText(screen, 4));
        assertEquals(screen.activity.getString(R.string.song_removed_info), screen.notice());
    }

    @Test
    public void longListCountsOnlyTheAdRowsAmongItsSongs() {
        Screen screen = Screen.start();
        for (int i = 1; i <= 13; i++) Utils.createNewUserFile(notes(3), realm(), "Song " + i);
        screen.click(R.id.foldersButton);
        ListAdapter rows = screen.playlist().getAdapter();
        // 3 lessons + 13 songs + 1 ad row = 17. Only position 3 has a null item, so no second ad
        // row appears among the songs.
        assertEquals(17, rows.getCount());
        for (int i = 0; i < 17; i++) assertEquals(i == 3, rows.getItem(i) == null);
        // The last row, 16, is the last song created.
        assertEquals("Song 13 00:03", rowText(screen, 16));
    }

    /** Notes a second apart, each a second long. */
    private static List<MidiNote> notes(int count) {
        List<MidiNote> notes = new ArrayList<>();
        // Note numbers rise from 60, one per note.
        for (int i = 0; i < count; i++) notes.add(new MidiNote(i * 1000, 0, 60 + i, 1000));
        return notes;
    }

    private static String rowText(Screen screen, int position) {
        return ((TextView) screen.row(position).findViewById(R.id.playlistTextView)).getText().toString();
    }

    private static void clickInRow(Screen screen, int position, int id) {
        screen.row(position).findViewById(id).performClick();
        // A short idle lets the dialog a row button opens get added before the test reads it.
        screen.idle(100);
    }

    private static Realm realm() {
        // The application's own Realm, so rows on screen and the test's queries see the same data.
        return PianoApplication.Companion.getAppComponent().getRepositoryModule().getRealm();
    }

    private static int imageOf(Screen screen, int id) {
        return shadowOf(((ImageView) screen.view(id)).getDrawable()).getCreatedFromResId();
    }

    private static String dialogText(Screen screen, int id) {
        return ((TextView) screen.dialog().getDialog().findViewById(id)).getText().toString();
    }

    private static void enterName(Screen screen, String name) {
        ((EditText) screen.dialog().getDialog().findViewById(R.id.dialogEditText)).setText(name);
        screen.clickInDialog(R.id.dialogOkButton);
    }

    /** Taps the n-th white key on screen (down, then up). */
    private static void press(Screen screen, int n) throws InterruptedException {
        Thread.sleep(60); // the keyboard ignores touches just after it scrolled
        KeyboardView keyboard = screen.view(R.id.keyboardView);
        // The x position is the centre of slot n, using the width of the keyboard's first key as
        // the step. It ignores the scroll, so it counts from the view's left edge.
        float x = (n + 0.5f) * ((ViewGroup) keyboard.getChildAt(0)).getChildAt(0).getWidth();
        // Just above the bottom edge, the same low area Screen.touch uses for white keys.
        float y = keyboard.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, making one tap on the same key.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        screen.idle(50);
    }
}
