/*
 * Robolectric tests of app start-up. The first test checks that a launch shows StartFragment, then
 * the start dialog and the keyboard with all its keys. The second test picks a song from the
 * folders list and checks that the song is shown again after a new start.
 */
package pl.weldevo.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.keyboard.KeyView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashThenKeyboardAndStartupDialog() {
        PianoActivity activity = Robolectric.buildActivity(PianoActivity.class).setup().get();
        // The activity built here is checked only right after setup, while the start fragment
        // still fills the main layout.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentLayout) instanceof StartFragment);
        Screen screen = Screen.start();
        // Once Screen.start() returns, the main layout holds no fragment, so the start screen has
        // gone.
        assertNull(screen.activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentLayout));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // music playback keeps the device in the normal audio mode, not call mode
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) screen.activity.getSystemService(Context.AUDIO_SERVICE)).getMode());

        ViewGroup keys = (ViewGroup) ((ViewGroup) screen.view(R.id.keyboardView)).getChildAt(0);
        int white = 0;
        int black = 0;
        for (int i = 0; i < keys.getChildCount(); i++) {
            // Any key that is not white is counted as black.
            if (((KeyView) keys.getChildAt(i)).getKeyNoteData().isWhiteKey()) white++;
            else black++;
        }
        // 52 white keys plus 36 black keys make 88 keys, a full piano keyboard.
        assertEquals(52, white);
        assertEquals(36, black);
    }

    @Test
    public void lastSongComesBackOnNextStart() {
        Screen screen = Screen.start();
        // Before a song is chosen, the second status line is empty.
        assertEquals("", screen.text(R.id.playerStatusSecondTextView));
        screen.click(R.id.foldersButton);
        screen.clickRow(1);
        assertEquals("Twinkle Twinkle Little Star", screen.text(R.id.playerStatusSecondTextView));

        Screen next = Screen.start();
        // 00:00/00:07 shows that the restored song is at its start, with a length of seven
        // seconds.
        assertEquals("00:00/00:07", next.text(R.id.playerStatusFirstTextView));
        assertEquals("Twinkle Twinkle Little Star", next.text(R.id.playerStatusSecondTextView));
    }
}
