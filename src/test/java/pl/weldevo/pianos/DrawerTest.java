/*
 * Checks the side drawer and the screens it reaches, under Robolectric. It covers opening from the
 * menu button only, closing by button and by back, and how opening affects a running game or
 * lesson. It also checks the language, keyboard size and note label settings, which must hold in a
 * new start, the about, more-apps and rate pages, and the ads that premium hides. The drawer's
 * slide is stepped by hand with settle, and pages that are opened are read back as the next
 * started activity from the Robolectric shadow. settle, openDrawer and choose must run on a screen
 * that is already started.
 */
package pl.weldevo.pianos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.keyboard.KeyView;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** DrawerLayout slides in computeScroll, which only drawing calls. */
    private static void settle(Screen screen) {
        // Forty rounds of 20 ms give the slide about 800 ms of main-thread time, each round
        // followed by one computeScroll step.
        for (int i = 0; i < 40; i++) {
            screen.idle(20);
            screen.view(R.id.drawerLayout).computeScroll();
        }
    }

    private static Screen openDrawer() {
        Screen screen = Screen.start();
        screen.click(R.id.menuButton);
        settle(screen);
        return screen;
    }

    private static boolean isOpen(Screen screen) {
        // isDrawerOpen is asked about the drawer's own child view, not the layout.
        return screen.<DrawerLayout>view(R.id.drawerLayout).isDrawerOpen(screen.view(R.id.drawerMenuLayout));
    }

    private static String started(Screen screen) {
        // Takes the next started intent off Robolectric's queue, so each call sees only what was
        // started since the last one.
        return shadowOf(screen.activity).getNextStartedActivity().getDataString();
    }

    /** Picks entry {@code position} in the spinner of settings row {@code row}. */
    private static void choose(PianoActivity activity, int row, int position) {
        ListView list = activity.findViewById(R.id.settingsListView);
        ((Spinner) list.getChildAt(row).findViewById(R.id.settingElementSpinner)).setSelection(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static KeyView whiteKey(Screen screen) {
        // The keyboard view's first child holds the 88 key views, one per piano key.
        ViewGroup keys = (ViewGroup) screen.<ViewGroup>view(R.id.keyboardView).getChildAt(0);
        assertEquals(88, keys.getChildCount());
        // Walks down from index 87, the highest key, and returns the first white one; the label
        // check later expects C8 on it.
        for (int i = 87; ; i--) {
            KeyView key = (KeyView) keys.getChildAt(i);
            if (key.getKeyNoteData().isWhiteKey()) return key;
        }
    }

    private static int visibleWhiteKeys(Screen screen) {
        // Integer division of the widths: a result of 14 means the keyboard is 14 white keys wide.
        return screen.view(R.id.keyboardView).getWidth() / whiteKey(screen).getWidth();
    }

    /** The label a white key draws, or null. */
    private static String keyLabel(Screen screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        whiteKey(screen).draw(canvas);
        // Draws the key onto a 50×100 bitmap canvas. If no text was recorded, labels are off.
        return shadowOf(canvas).getTextHistoryCount() == 0 ? null : shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    private static int playIcon(Screen screen) {
        return shadowOf(screen.<ImageView>view(R.id.playPauseButton).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerOpensFromMenuOnlyAndClosesWithButtonAndBack() {
        Screen screen = Screen.start();
        // LOCK_MODE_LOCKED_CLOSED stops a swipe from opening the drawer, which leaves the menu
        // button as the way in.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                screen.<DrawerLayout>view(R.id.drawerLayout).getDrawerLockMode(screen.view(R.id.drawerMenuLayout)));
        screen.click(R.id.menuButton);
        settle(screen);
        assertTrue(isOpen(screen));
        // The ads layout is invisible while the drawer is open and visible again after it closes.
        assertEquals(View.INVISIBLE, screen.view(R.id.adsLayout).getVisibility());
        screen.click(R.id.closeDrawerButton);
        settle(screen);
        assertFalse(isOpen(screen));
        assertEquals(View.VISIBLE, screen.view(R.id.adsLayout).getVisibility());
        screen.click(R.id.menuButton);
        settle(screen);
        screen.activity.onBackPressed();
        settle(screen);
        assertFalse(isOpen(screen));
    }

    @Test
    public void openingDrawerResetsGameUnlessLessonRuns() {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        screen.clickRow(1);
        screen.click(R.id.playPauseButton);
        screen.waitFor(() -> playIcon(screen) == R.drawable.btn_pause);
        screen.click(R.id.menuButton);
        settle(screen);
        // A game that is playing stops when the drawer opens, so the icon returns to play.
        assertEquals(R.drawable.btn_play, playIcon(screen));

        screen.click(R.id.closeDrawerButton);
        settle(screen);
        screen.click(R.id.learnToPlay);
        // In lesson mode the counter reads 00/14, and it is unchanged after the drawer opens, so a
        // running lesson is not reset.
        assertEquals("Notes: 00/14", screen.text(R.id.playerStatusFirstTextView));
        screen.click(R.id.menuButton);
        settle(screen);
        assertEquals("Notes: 00/14", screen.text(R.id.playerStatusFirstTextView));
    }

    @Test
    public void settingsSetKeyboardSizeAndNoteLabelsAndKeepThem() {
        Screen screen = openDrawer();
        screen.click(R.id.settingsButton);
        // Three rows: row 0 is the language, row 1 the keyboard size, row 2 the note labels.
        assertEquals(3, screen.<ListView>view(R.id.settingsListView).getChildCount());
        assertEquals(14, visibleWhiteKeys(screen));
        assertNull(keyLabel(screen));
        // The entry position is keys minus 10, so position 10 chooses 20 visible white keys, up
        // from the 14 shown at first.
        choose(screen.activity, 1, 20 - 10);
        assertEquals(20, visibleWhiteKeys(screen));
        choose(screen.activity, 2, 1);
        // Entry 1 turns labels on, and the top white key then draws "C8".
        assertEquals("C8", keyLabel(screen));

        Screen next = Screen.start();
        // A fresh start keeps both settings.
        assertEquals(20, visibleWhiteKeys(next));
        assertEquals("C8", keyLabel(next));
    }

    @Test
    public void languageRecreatesScreenInItAndIsRemembered() {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).setup();
        PianoActivity old = controller.get();
        old.findViewById(R.id.settingsButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Choosing language entry 1 recreates the activity, so the controller now holds a new
        // instance in Polish.
        choose(old, 0, 1);
        PianoActivity now = controller.get();
        assertNotSame(old, now);
        assertEquals("pl", now.getString(R.string.language_code));
        assertEquals("Ustawienia", ((TextView) now.findViewById(R.id.settingsTitleTextView)).getText().toString());

        // a new start begins in the system's language
        Configuration english = new Configuration();
        english.setLocale(Locale.ENGLISH);
        // The resources are set to English before the next start, yet the asserts expect the saved
        // Polish choice to win.
        now.getResources().updateConfiguration(english, null);
        Screen next = Screen.start();
        assertEquals("pl", next.activity.getString(R.string.language_code));
        assertEquals("Ustawienia", next.text(R.id.settingsTitleTextView));
    }

    @Test
    public void aboutMoreAppsAndRateUsOpenTheirPages() {
        Screen screen = openDrawer();
        screen.click(R.id.aboutButton);
        assertEquals("About", screen.text(R.id.settingsTitleTextView));
        screen.click(R.id.logoWeldevoImageView);
        // The logo opens the web page from the string resource.
        assertEquals(screen.activity.getString(R.string.pianos_www_link), started(screen));
        screen.activity.onBackPressed();
        // Back leaves the about page for settings, and the drawer stays open.
        settle(screen);
        assertEquals("Settings", screen.text(R.id.settingsTitleTextView));
        assertTrue(isOpen(screen));
        screen.click(R.id.moreAppsButton);
        screen.click(R.id.moreAppChopinView);
        // More apps opens a store page for the app that was tapped, and rate us opens this app's
        // own store page.
        assertEquals("market://details?id=com.example.pianolessonschopin", started(screen));
        screen.click(R.id.rateUsButton);
        assertEquals("market://details?id=pl.weldevo.pianolessonsbach", started(screen));
    }

    @Test
    public void unpaidShowsAdsAndNoAdsChangesNothingUntilPremium() {
        Screen screen = Screen.start();
        int[] ads = {R.id.drawerMenuAdsLine, R.id.multiAppsImageView, R.id.multiAppsAdsTextView, R.id.pianoAdButton};
        screen.click(R.id.pianoAdButton);
        for (int id : ads) assertEquals(View.VISIBLE, screen.view(id).getVisibility());
        // Before premium, the ad button starts nothing and every ad view stays visible.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        View apps = screen.view(R.id.multiAppsImageView);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP events are sent. A release near the left edge and one near the right edge
        // of the image open two different store pages, so the image acts as two targets split by
        // touch x.
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("market://details?id=com.example.simpleviolintuner", started(screen));
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, apps.getWidth() - 1, 1, 0));
        assertEquals("market://details?id=com.example.photoeditor.unicorn", started(screen));

        screen.activity.getCoreManager().getPremiumFlow().setValue(true);
        screen.idle(100);
        // Premium hides the drawer's ad line, and the ad button then opens the drawer on the
        // more-apps page.
        assertEquals(View.GONE, screen.view(R.id.drawerMenuAdsLine).getVisibility());
        screen.click(R.id.pianoAdButton);
        settle(screen);
        assertTrue(isOpen(screen));
        assertEquals("More apps", screen.text(R.id.settingsTitleTextView));
    }

    @Test
    public void playlistAdRowShowsPlaceholderAndTapClosesList() {
        Screen screen = Screen.start();
        screen.click(R.id.foldersButton);
        // Adapter position 3 is an ad row whose view is a plain TextView reading "Ad".
        assertEquals("Ad", ((TextView) screen.playlist().getAdapter().getView(3, null, null)).getText().toString());
        screen.clickRow(3);
        // Tapping the ad row closes the list and selects no song, so the status text stays empty.
        assertNull(screen.playlist());
        assertEquals("", screen.text(R.id.playerStatusSecondTextView));
    }
}
