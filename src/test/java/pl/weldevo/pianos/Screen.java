package pl.weldevo.pianos;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.keyboard.KeyView;
import pl.weldevo.pianos.keyboard.KeyboardView;

/** Drives PianoActivity as a user would: start, clicks, waiting, dialogs, list rows. */
final class Screen {
    final PianoActivity activity;

    private Screen(PianoActivity activity) {
        this.activity = activity;
    }

    /** Starts the app's screen and lets the splash close. */
    static Screen start() {
        Screen screen = new Screen(Robolectric.buildActivity(PianoActivity.class).setup().get());
        screen.idle(2000);
        return screen;
    }

    void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; background work (player, network) runs in real time. */
    void waitFor(BooleanSupplier condition) {
        long last = System.currentTimeMillis();
        long end = last + 10000;
        while (!condition.getAsBoolean()) {
            if (last > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // the looper's clock keeps pace with the real one
            long now = System.currentTimeMillis();
            idle(now - last);
            last = now;
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle(100);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The dialog on screen, or null. */
    CustomDialog dialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialog && fragment.isAdded()) return (CustomDialog) fragment;
        }
        return null;
    }

    void clickInDialog(int id) {
        dialog().getDialog().findViewById(id).performClick();
        idle(100);
    }

    ListView playlist() {
        return activity.findViewById(pl.weldevo.pianolessonsbach.R.id.playlistListView);
    }

    /** A fresh view of a row of the open playlist. */
    View row(int position) {
        ListView list = playlist();
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the newest Snackbar, or null. */
    String notice() {
        return notice(activity.getWindow().getDecorView());
    }

    private static String notice(View view) {
        String text = view.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) view).getText() + "" : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = notice(((ViewGroup) view).getChildAt(i));
            if (inner != null) text = inner;
        }
        return text;
    }

    /** Taps a row of the open playlist. */
    void clickRow(int position) {
        playlist().performItemClick(row(position), position, position);
        idle(100);
    }

    KeyboardView keyboard() {
        return view(pl.weldevo.pianolessonsbach.R.id.keyboardView);
    }

    /** The key view of a MIDI note number. */
    KeyView key(int midi) {
        ViewGroup keys = (ViewGroup) keyboard().getChildAt(0);
        for (int i = 0; i < keys.getChildCount(); i++) {
            KeyView key = (KeyView) keys.getChildAt(i);
            if (key.getKeyNoteData().getMidiNumber() == midi) return key;
        }
        throw new AssertionError("no key " + midi);
    }

    /** Touches a key with one finger: down, or up when down is false. */
    void touch(KeyView key, boolean down) {
        try {
            // the keyboard ignores touches within 50 ms of a scroll
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        RectF area = key.getTouchArea();
        float x = area.centerX() - keyboard().getScrollX();
        float y = key.getKeyNoteData().isWhiteKey() ? area.bottom * 0.9f : area.bottom / 2;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
        keyboard().dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    void press(KeyView key) {
        touch(key, true);
        touch(key, false);
    }
}
