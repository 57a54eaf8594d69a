/*
 * Covers lessons from the playlist: opening and closing the list, playing a song while watching
 * which keys light, and learn-to-play mode. In that mode it checks the marked next key, the press
 * counter, the star award and the confirm dialogs before leaving. Each test starts fresh with
 * Screen.start(), opens the playlist with the folders button and picks row 0. Row stars are read
 * as the resource ids of the images in starsLayout, so a star level shows up as a different
 * drawable resource. Playback runs in real time, so waiting uses Screen.waitFor.
 */
package pl.weldevo.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.dialog.TwoButtonsDialog;
import pl.weldevo.pianos.dialog.WinStarsDialog;
import pl.weldevo.pianos.keyboard.KeyView;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    @Test
    public void playlistShowsLessonsWithStarsAndBackClosesIt() {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        View row = screen.row(0);
        assertEquals("Ode to Joy 00:07", ((TextView) row.findViewById(R.id.playlistTextView)).getText().toString());
        // A lesson with no win yet shows star_1 in all three places.
        assertEquals(List.of(R.drawable.loadtracks_star_1, R.drawable.loadtracks_star_1, R.drawable.loadtracks_star_1), stars(row));
        // three lessons and the ad row after them
        assertEquals(4, screen.playlist().getAdapter().getCount());

        // After back, the playlist must be gone from the view tree (findViewById returns null),
        // not only hidden.
        screen.activity.onBackPressed();
        screen.idle(100);
        assertNull(screen.activity.findViewById(R.id.playlistListView));
    }

    @Test
    public void playingASongLightsItsKeysInTimeAndStopGoesBackToTheStart() {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        screen.clickRow(0);
        assertEquals("00:00/00:07", screen.text(R.id.playerStatusFirstTextView));
        assertEquals("Ode to Joy", screen.text(R.id.playerStatusSecondTextView));
        List<Integer> lit = new ArrayList<>();
        screen.keyboard().getKeyNoteEvents().subscribe(key -> {
            if (key.isDownAction()) lit.add(key.getMidiNumber());
        });

        screen.click(R.id.playPauseButton);
        // Real-time wait until the clock reads one second. With a note every half second, three
        // downs have come by then.
        screen.waitFor(() -> screen.text(R.id.playerStatusFirstTextView).equals("00:01/00:07"));
        // Ode to Joy opens E E F G, a note each half second
        assertEquals(List.of(64, 64, 65), lit.subList(0, 3));
        // A fourth down can land before the status line updates, so only the first three are
        // checked exactly.
        assertTrue(lit.size() <= 4);

        screen.click(R.id.stopButton);
        // Stop rewinds the clock to zero straight away, with no extra idle needed.
        assertEquals("00:00/00:07", screen.text(R.id.playerStatusFirstTextView));
    }

    @Test
    public void learningMarksTheNextKeyCountsPressesAndEndsWithStars() {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        screen.clickRow(0);
        screen.click(R.id.learnToPlay);
        // The counter is zero-padded to two digits, out of the lesson's 15 notes.
        assertEquals("Notes: 00/15", screen.text(R.id.playerStatusFirstTextView));
        // At the start, key 64 carries the good-key mark, the same note the played song opens
        // with.
        assertEquals(64, markedKey(screen).getKeyNoteData().getMidiNumber());

        // Pressing 60 while 64 is marked leaves the counter at 00. That one wrong press is why the
        // win later gives two stars.
        screen.press(screen.key(60));
        assertEquals("Notes: 00/15", screen.text(R.id.playerStatusFirstTextView));
        // Presses the marked key until the win dialog appears. The counter is checked only while
        // no dialog is up, because the last good press ends the lesson.
        for (int good = 1; screen.dialog() == null; good++) {
            screen.press(markedKey(screen));
            if (screen.dialog() == null) assertEquals(String.format("Notes: %02d/15", good), screen.text(R.id.playerStatusFirstTextView));
            settle(screen);
        }
        assertTrue(screen.dialog() instanceof WinStarsDialog);
        screen.clickInDialog(R.id.dialogOkButton);

        screen.click(R.id.foldersButton);
        View row = screen.row(0);
        // One wrong press gives 3 - 1 = 2 stars, shown as two star_2 images followed by one
        // star_1.
        assertEquals(List.of(R.drawable.loadtracks_star_2, R.drawable.loadtracks_star_2, R.drawable.loadtracks_star_1), stars(row));
    }

    @Test
    public void learnToPlayOrFoldersDuringALessonAskBeforeStopping() {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        screen.clickRow(0);
        screen.click(R.id.learnToPlay);

        // During a lesson, folders asks first. Cancel must keep the lesson and leave the playlist
        // closed.
        screen.click(R.id.foldersButton);
        assertTrue(screen.dialog() instanceof TwoButtonsDialog);
        screen.clickInDialog(R.id.dialogCancelButton);
        assertNull(screen.activity.findViewById(R.id.playlistListView));

        screen.click(R.id.learnToPlay);
        assertTrue(screen.dialog() instanceof TwoButtonsDialog);
        // OK stops the lesson, so the next learn-to-play starts a new one without a dialog and
        // resets the counter.
        screen.clickInDialog(R.id.dialogOkButton);
        // back in piano mode: learn to play starts a new lesson
        screen.click(R.id.learnToPlay);
        assertNull(screen.dialog());
        assertEquals("Notes: 00/15", screen.text(R.id.playerStatusFirstTextView));
    }

    private static KeyView markedKey(Screen screen) {
        // Scans every key from 21 to 108 and returns the first one carrying the lesson's good-key
        // flag. It fails the test if none is marked.
        for (int midi = 21; midi <= 108; midi++) {
            if (screen.key(midi).getKeyNoteData().isGoodLessonsKey()) return screen.key(midi);
        }
        throw new AssertionError("no key marked");
    }

    /** Gives the lesson time to mark the next key. */
    private static void settle(Screen screen) {
        // A wall-clock deadline, because the lesson marks the next key in real time. waitFor keeps
        // the looper in step meanwhile.
        long end = System.currentTimeMillis() + 200;
        screen.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static List<Integer> stars(View row) {
        ViewGroup starsLayout = row.findViewById(R.id.starsLayout);
        List<Integer> stars = new ArrayList<>();
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            // getCreatedFromResId gives the resource the drawable came from, so the stars can be
            // compared as ids.
            stars.add(shadowOf(((ImageView) starsLayout.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return stars;
    }
}
