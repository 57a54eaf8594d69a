/*
 * Drives the keyboard screen through Robolectric, starting PianoActivity with Screen.start() in
 * each test. The tests touch keys, play them with a timed release, use the mini-piano buttons and
 * strip, or make audio unavailable, then check key events, backgrounds, scroll positions and
 * dialogs. Key events are watched by subscribing to getKeyNoteEvents() on the keyboard or on one
 * key before acting. Timed steps depend on Screen.idle advancing the main looper clock. The audio
 * test sets a system property before start, and the @After method clears it.
 */
package pl.weldevo.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.keyboard.KeyView;
import pl.weldevo.pianos.keyboard.KeyboardView;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @After
    public void audioBack() {
        // Runs after every test, whether it passed or failed, so the unavailable-audio flag never
        // stays set for tests that run afterwards.
        System.clearProperty("pianos.audio.unavailable");
    }

    @Test
    public void touchingAKeySoundsAndLightsIt() {
        Screen screen = Screen.start();
        List<Integer> pressed = new ArrayList<>();
        // Only down actions are recorded, so the release on touch-up adds nothing and the list
        // stays exactly [60].
        screen.keyboard().getKeyNoteEvents().subscribe(key -> {
            if (key.isDownAction()) pressed.add(key.getMidiNumber());
        });
        KeyView key = screen.key(60);
        // Kept so the test can compare object identity: the press must replace this drawable, and
        // the release must bring back this same object (assertSame, not equals).
        Drawable off = key.getBackground();

        screen.touch(key, true);
        assertEquals(List.of(60), pressed);
        assertNotSame(off, key.getBackground());
        screen.touch(key, false);
        assertSame(off, key.getBackground());
    }

    @Test
    public void aKeyStruckAgainBeforeItsTimedReleaseSoundsUntilTheNewRelease() {
        Screen screen = Screen.start();
        KeyView key = screen.key(60);
        List<Boolean> ups = new ArrayList<>();
        key.getKeyNoteEvents().subscribe(data -> ups.add(data.isUpAction()));
        // Both strikes together produce one down only. The release due at 500 ms has not fired by
        // 600 ms, and the up arrives between 600 and 900 ms. This fits a new 500 ms release
        // counted from the second strike at 300 ms.
        key.playKey(false, 500);
        screen.idle(300);
        key.playKey(false, 500);
        screen.idle(300);
        assertEquals(List.of(false), ups);
        screen.idle(300);
        assertEquals(List.of(false, true), ups);
    }

    @Test
    public void miniPianoButtonsScrollByOneAndSevenKeysWithinBounds() {
        Screen screen = Screen.start();
        KeyboardView keyboard = screen.keyboard();
        // The width of key 21 is used as the one-key scroll step, and the start must be a whole
        // number of these steps.
        int keyWidth = screen.key(21).getWidth();
        int start = keyboard.getScrollX();
        assertEquals(0, start % keyWidth);

        move(screen, R.id.miniPianoRight);
        assertEquals(start + keyWidth, keyboard.getScrollX());
        move(screen, R.id.miniPianoLeftFast);
        // Right moves one key and left-fast moves seven, so the expected value is start + 1 - 7
        // keys. For example, a start of 14 keys ends at 8 keys.
        assertEquals(start + keyWidth - 7 * keyWidth, keyboard.getScrollX());

        // Eight fast moves cover 56 keys, more than the 52 white keys, so the scroll must stop at
        // the right bound instead of going past it.
        for (int i = 0; i < 8; i++) {
            move(screen, R.id.miniPianoRightFast);
        }
        // the last of the 52 white keys ends at the right edge
        assertEquals(52 * keyWidth, keyboard.getScrollX() + keyboard.getWidth());
        for (int i = 0; i < 8; i++) {
            move(screen, R.id.miniPianoLeftFast);
        }
        // Eight fast moves left likewise stop at 0, and the single-key move after them must not go
        // below 0.
        assertEquals(0, keyboard.getScrollX());
        move(screen, R.id.miniPianoLeft);
        assertEquals(0, keyboard.getScrollX());
    }

    @Test
    public void draggingTheMiniPianoScrollsTheKeyboardAndTheWindowFollows() {
        Screen screen = Screen.start();
        View strip = screen.view(R.id.miniPianoLayout);
        View window = screen.view(R.id.shadowImage);
        float windowWidth = window.getWidth();
        long now = SystemClock.uptimeMillis();
        // grab the window at its middle and drag it to the strip's right end
        float grab = window.getX() + windowWidth / 2;
        // The touch goes down at the window's centre (y = 5 is inside the strip) and moves to the
        // strip's right end, dragging the window as far right as it can go.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, grab, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, strip.getWidth(), 5, 0));
        screen.idle(1000);

        KeyboardView keyboard = screen.keyboard();
        int keyWidth = screen.key(21).getWidth();
        // The view shows width / keyWidth whole keys, so the largest scroll is about 52 minus that
        // count. The extra minus one allows for the partial key at the edge.
        assertTrue(keyboard.getScrollX() >= (52 - keyboard.getWidth() / keyWidth - 1) * keyWidth);
        // The window's right edge must sit within one key width of the strip's right end.
        assertEquals(strip.getWidth(), window.getX() + windowWidth, keyWidth);
    }

    @Test
    public void audioThatCannotStartShowsADialogThatRestartsTheScreen() {
        // Set before start so the activity finds audio unavailable while it starts up.
        System.setProperty("pianos.audio.unavailable", "true");
        Screen screen = Screen.start();
        assertEquals(screen.activity.getString(R.string.audio_service_error_title), dialogTitle(screen));

        screen.clickInDialog(R.id.dialogOkButton);
        // Robolectric records the started intent instead of launching it, so OK is checked to have
        // asked for PianoActivity again.
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(PianoActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Clicks a mini-piano button and lets the smooth scroll finish (no frames are drawn here). */
    private static void move(Screen screen, int buttonId) {
        screen.click(buttonId);
        screen.idle(1000);
        // Called once after idling, when the scroller has finished, so the view takes the
        // scroller's final position.
        screen.keyboard().computeScroll();
    }

    private static String dialogTitle(Screen screen) {
        // Reads the title from the dialog's own window, not from the activity's views.
        return ((android.widget.TextView) screen.dialog().getDialog().findViewById(R.id.dialogTitleTextView)).getText().toString();
    }
}
