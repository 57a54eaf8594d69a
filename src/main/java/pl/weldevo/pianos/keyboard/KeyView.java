/*
 * Shows one piano key as a background bitmap with an optional uppercase label, and turns presses
 * and releases into KeyNoteData events on its own PublishSubject. Playback goes through playKey,
 * which may queue a delayed release on the view's message queue. Touch handling calls hitTest for
 * each pointer and then finishTouch. The active, touched and releasePending flags are shared by
 * these paths, and setKeyNoteData must run before any press or release, because both write to that
 * object.
 */
package pl.weldevo.pianos.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import io.reactivex.subjects.PublishSubject;

import java.util.Locale;

import pl.weldevo.pianolessonsbach.R;

public class KeyView extends AppCompatImageView {

    private RectF touchArea;
    private BitmapDrawable onDrawable;
    private BitmapDrawable offDrawable;
    private BitmapDrawable wrongDrawable;

    private boolean active;
    private boolean touched;
    /**
     * True while a delayed finishRelease is queued. release() does nothing while it is set, so
     * only the queued callback, setDown(true) or reset ends such a press.
     */
    private boolean releasePending;
    private final Runnable finishRelease = this::finishRelease;

    private PublishSubject<KeyNoteData> keyNoteEvents = PublishSubject.create();
    private boolean subtitlesOn;

    private KeyNoteData keyNoteData;

    private Paint paint;

    private String keyLabel = "";

    private boolean white;
    private int mode;

    public KeyView(Context context) {
        super(context);
        initPaint();
    }

    private boolean shouldDrawLabel() {
        return white && subtitlesOn;
    }

    private void finishRelease() {
        // Cleared first because release() ignores calls while a release is pending.
        releasePending = false;
        release(false);
    }

    /**
     * With rollSwitch false the key is released after timeToNextKey. With true no release is
     * queued and the key stays down until release lets it go. An already active key is not
     * activated again, so it sends no second down event.
     */
    public void playKey(boolean rollSwitch, long timeToNextKey) {
        if (!rollSwitch) {
            scheduleRelease(timeToNextKey);
        }
        if (!active) {
            activate(rollSwitch);
        }
    }

    public void scheduleRelease(long timeToNextKey) {
        // When a release is already queued, the key flashes off and back on to show a repeated
        // strike, and the queued release is replaced by a new one.
        if (releasePending) {
            removeCallbacks(finishRelease);
            setBackground(offDrawable);
            post(() -> {
                setBackground(onDrawable);
                postDelayed(finishRelease, timeToNextKey);
            });
        } else {
            releasePending = true;
            postDelayed(finishRelease, timeToNextKey);
        }
    }

    public void release(boolean hold) {
        // Emits the same KeyNoteData instance, now marked as an up action, with hold stored as its
        // pressed flag.
        if (active && !releasePending) {
            active = false;
            keyNoteData.setUpAction(true);
            keyNoteData.setPressed(hold);
            keyNoteEvents.onNext(keyNoteData);
            setBackground(offDrawable);
        }
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.gentium_font));
    }

    /**
     * Returns the key to its idle look and clears every state flag and the lesson mark. setMode
     * calls it, so a mode change resets the key.
     */
    public void reset() {
        setBackground(offDrawable);
        keyNoteData.setGoodLessonsKey(false);
        active = false;
        releasePending = false;
        touched = false;
    }

    public void clearTouched() {
        touched = false;
    }

    public KeyNoteData getKeyNoteData() {
        return keyNoteData;
    }

    public PublishSubject<KeyNoteData> getKeyNoteEvents() {
        return keyNoteEvents;
    }


    public RectF getTouchArea() {
        return touchArea;
    }

    @SuppressLint("CanvasSize")
    @Override
    protected void onDraw(Canvas canvas) {
        if (shouldDrawLabel()) {
            // The label is centred horizontally at 90% of the height, e.g. y = 270 on a 300 px
            // tall key.
            canvas.drawText(keyLabel, canvas.getWidth() / 2f, canvas.getHeight() * 0.9f, paint);
        }
    }

    public void setKeyNoteData(KeyNoteData keyNoteData) {
        this.keyNoteData = keyNoteData;
        keyLabel = keyNoteData.getNoteName().toUpperCase(Locale.US);
        this.white = keyNoteData.isWhiteKey();
        paint.setColor(Color.BLACK);
    }

    public void setMode(int mode) {
        this.mode = mode;
        reset();
    }

    public void setOffDrawable(BitmapDrawable offDrawable) {
        this.offDrawable = offDrawable;
        if (!active) {
            setBackground(offDrawable);
        }
    }

    public void setOnDrawable(BitmapDrawable onDrawable) {
        this.onDrawable = onDrawable;

        if (active) {
            setBackground(onDrawable);
        }
    }

    public void setPianoSubtitlesOn(boolean pianoSubtitlesOn) {
        this.subtitlesOn = pianoSubtitlesOn;
        postInvalidate();
    }

    public void setTouchArea(RectF r) {
        touchArea = r;
        // Text size is half the touch width, e.g. 36 px for a 72 px wide key.
        float textSize = r.width() * 0.5f;
        paint.setTextSize(textSize);
    }

    public void setWrongDrawable(BitmapDrawable wrongDrawable) {
        this.wrongDrawable = wrongDrawable;
    }


    /**
     * A hit only sets touched. The press itself happens afterwards in finishTouch, once all
     * pointers have been tested.
     */
    public boolean hitTest(PointF tp) {
        if (touchArea.contains(tp.x, tp.y)) {
            touched = true;
            return true;
        } else {
            return false;
        }
    }

    public void activate(boolean hold) {
        active = true;
        keyNoteData.setUpAction(false);
        keyNoteData.setPressed(hold);
        keyNoteEvents.onNext(keyNoteData);

        // in mode 1 a key that is not expected by the lesson is shown as wrong
        if (mode == 1 && !keyNoteData.isGoodLessonsKey()) {
            setBackground(wrongDrawable);
        } else {
            setBackground(onDrawable);
        }
    }

    /**
     * Marks whether this is the key the lesson expects. true shows it pressed and drops any active
     * or pending state without emitting an event. false turns it off unless a queued release will
     * do that.
     */
    public void setDown(boolean down) {
        keyNoteData.setGoodLessonsKey(down);
        if (down) {
            touched = false;
            active = false;
            releasePending = false;
            setBackground(onDrawable);
        } else if (!releasePending) {
            setBackground(offDrawable);
        }
    }

    public void finishTouch() {
        if (touched) {
            // A touched key is activated with hold true and no release queued; the delay is not
            // used when rollSwitch is true. An untouched key is released only if it is active with
            // no release pending.
            playKey(true, 100);
        } else {
            release(false);
        }
    }

}
