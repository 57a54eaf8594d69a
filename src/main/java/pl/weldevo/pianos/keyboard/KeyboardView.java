/*
 * Lays out a horizontally scrollable 52-white-key piano from keyboard.json and merges every key's
 * events into one PublishSubject. It drives keys from touches and from MIDI noteOn/noteOff calls.
 * configure loads the keys and calls prepareLayout, which builds the views once the view has a
 * nonzero size, either at once or later through the global layout listener and setSize. Scrolling
 * updates visibleKeyViews and the range of fully visible notes, which touch and playback code use.
 * layoutKeys divides by visibleKeyCount, so configure must run before a size reaches setSize.
 */
package pl.weldevo.pianos.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.piano.PianoKeyController;
import pl.weldevo.pianos.player.MidiPlayer;

public class KeyboardView extends HorizontalScrollView implements ViewTreeObserver.OnGlobalLayoutListener {

    private int visibleKeyCount;
    private ArrayList<KeyNoteData> keyNoteDataList;
    private RelativeLayout keysLayout;
    private int keyWidth;
    private int blackKeyWidth;
    private int keyHeight;
    private PublishSubject<KeyNoteData> keyNoteEvents = PublishSubject.create();
    /**
     * Holds every key, not only white ones: white keys in order, with black keys inserted at the
     * front.
     */
    private ArrayList<KeyView> whiteKeyViews;
    private ArrayList<KeyView> visibleKeyViews;
    private int viewWidth;
    private int viewHeight;
    private long lastScrollTime;
    private int firstVisibleKey;
    private PianoKeyController keyboardChangesListener;
    /**
     * Last position of each pointer id below 10, in content coordinates because the scroll offset
     * is added.
     */
    PointF[] touchPoints;
    /**
     * Last action seen for each pointer id. Entries persist between events, so after an up action
     * that pointer is not hit tested until it goes down again.
     */
    private int pointerActions[];
    int pointerCount;
    private boolean pianoSubtitlesOn;
    /**
     * MIDI note kept in view after layout; it stays 60 until setCenterNote changes it.
     */
    private int centerNote = 60;
    private int playerMode;
    /**
     * Set by updateVisibleKeys. When no key lies fully in view, lowest stays Integer.MAX_VALUE and
     * highest stays 0.
     */
    private int lowestVisibleNote;
    private int highestVisibleNote;

    public KeyboardView(Context context) {
        super(context);
        visibleKeyViews = new ArrayList<>();
        checkSize();
    }

    private void scrollToNote(MidiNote note) {
        ensureNoteVisible(note.getNoteNumber());
    }

    private void layoutKeys() {
        whiteKeyViews = new ArrayList<>();

        // Integer division: 1000 px over 15 keys gives 66 px and leaves 10 px, which the listener
        // receives below as a fraction of a key.
        keyWidth = viewWidth / visibleKeyCount;
        blackKeyWidth = (int) (keyWidth * 0.6551724f);
        keyHeight = viewHeight;
        int blackKeyHeight = (int) (keyHeight * 0.63883495f);

        int px = 0;

        // a full keyboard has 52 white keys
        int totalWidth = keyWidth * 52;

        // On relayout the old key views are dropped and the layout is re-added so it can be sized
        // again.
        if (keysLayout == null) {
            keysLayout = new RelativeLayout(getContext());
        } else {
            this.removeView(keysLayout);
            keysLayout.removeAllViews();
        }
        this.addView(keysLayout);

        keysLayout.getLayoutParams().width = totalWidth;
        keysLayout.getLayoutParams().height = viewHeight;


        List<KeyView> addLaterKeys = new ArrayList<>();

        // Each bitmap is decoded and scaled once, and every key wraps the shared bitmaps in its
        // own BitmapDrawable.
        Bitmap imgOff = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_off);
        imgOff = Bitmap.createScaledBitmap(imgOff, keyWidth, keyHeight, true);
        Bitmap imgOn1 = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_on_1);
        imgOn1 = Bitmap.createScaledBitmap(imgOn1, keyWidth, keyHeight, true);
        Bitmap imgOn2 = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_on_2);
        imgOn2 = Bitmap.createScaledBitmap(imgOn2, keyWidth, keyHeight, true);

        Bitmap imgSmallOff = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_off);
        imgSmallOff = Bitmap.createScaledBitmap(imgSmallOff, blackKeyWidth, blackKeyHeight, true);
        Bitmap imgSmallOn1 = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_on_1);
        imgSmallOn1 = Bitmap.createScaledBitmap(imgSmallOn1, blackKeyWidth, blackKeyHeight, true);
        Bitmap imgSmallOn2 = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_on_2);
        imgSmallOn2 = Bitmap.createScaledBitmap(imgSmallOn2, blackKeyWidth, blackKeyHeight, true);


        // create the key views; black keys are added after the white ones so they lie on top
        for (KeyNoteData keyNoteData : keyNoteDataList) {
            KeyView keyView = new KeyView(getContext());
            keyView.setKeyNoteData(keyNoteData);
            keyView.setPianoSubtitlesOn(pianoSubtitlesOn);
            // The keyboard's subject subscribes to each key's subject, so every key event reaches
            // getKeyNoteEvents.
            keyView.getKeyNoteEvents().subscribe(keyNoteEvents);
            if (keyNoteData.isWhiteKey()) {
                keysLayout.addView(keyView);
                keyView.setOnDrawable(new BitmapDrawable(getResources(), imgOn1));
                keyView.setOffDrawable(new BitmapDrawable(getResources(), imgOff));
                keyView.setWrongDrawable(new BitmapDrawable(getResources(), imgOn2));
                keyView.setX(px);
                keyView.setTouchArea(new RectF(px, 0, px + keyWidth, keyHeight));
                whiteKeyViews.add(keyView);
                keyView.setLayoutParams(new RelativeLayout.LayoutParams(keyWidth, keyHeight));
                px += keyWidth;
            } else {
                addLaterKeys.add(keyView);
                keyView.setLayoutParams(new RelativeLayout.LayoutParams(blackKeyWidth, blackKeyHeight));
                // A black key is centred on px, the edge after the preceding white key. Its touch
                // area is a full white key wide, e.g. 36 px on either side of px for 72 px keys.
                keyView.setX(px - blackKeyWidth / 2);
                keyView.setOnDrawable(new BitmapDrawable(getResources(), imgSmallOn1));
                keyView.setOffDrawable(new BitmapDrawable(getResources(), imgSmallOff));
                keyView.setWrongDrawable(new BitmapDrawable(getResources(), imgSmallOn2));
                keyView.setTouchArea(new RectF(px - keyWidth / 2f, 0, px + keyWidth / 2f, blackKeyHeight));
            }
        }

        for (KeyView keyToAdd : addLaterKeys) {
            keysLayout.addView(keyToAdd);
            // Index 0 puts black keys ahead of white ones. Hit testing stops at the first hit, so
            // an overlapping black key wins.
            whiteKeyViews.add(0, keyToAdd);
        }
        applyPlayerMode(playerMode);

        if (keyboardChangesListener != null) {
            // e.g. 1000 px wide with 15 keys gives (1000 % 66) / 66 ≈ 0.15.
            keyboardChangesListener.layoutKey(firstVisibleKey, visibleKeyCount, (viewWidth % keyWidth) / (float) keyWidth);
        }
    }

    public void configure(int visibleKeyCount, boolean pianoSubtitlesOn) {
        this.pianoSubtitlesOn = pianoSubtitlesOn;
        keyNoteDataList = loadKeys();
        this.visibleKeyCount = visibleKeyCount;
        touchPoints = new PointF[10];
        pointerActions = new int[10];
        prepareLayout();
    }

    public boolean hasSize() {
        return viewWidth != 0 && viewHeight != 0;
    }

    /**
     * On an IOException the stack trace is printed and an empty list is returned.
     */
    public ArrayList<KeyNoteData> loadKeys() {
        ArrayList<KeyNoteData> list = new ArrayList<>();
        try (InputStreamReader reader = new InputStreamReader(getContext().getAssets().open("keyboard.json"))) {
            list = new Gson().fromJson(reader, new TypeToken<List<KeyNoteData>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void prepareLayout() {
        if (hasSize()) {
            layoutKeys();
            // Posted so the visible keys are computed after the current layout pass.
            post(this::refreshVisibleKeys);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void refreshVisibleKeys() {
        if (whiteKeyViews == null) return;

        updateVisibleKeys(getScrollX());
        // Scrolling to centerNote is posted again, so it runs after the visible note range has
        // been refreshed.
        post(() -> ensureNoteVisible(centerNote));
    }

    public PublishSubject<KeyNoteData> getKeyNoteEvents() {
        return keyNoteEvents;
    }

    @Override
    public void onGlobalLayout() {
        int w = getWidth();
        int h = getHeight();
        if (w != 0 && h != 0) {
            setSize(w, h);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isInEditMode()) {
            checkSize();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recorded so onTouchEvent can ignore touches for 50 ms after a scroll.
        lastScrollTime = System.currentTimeMillis();
        if (keyboardChangesListener != null) {
            // The ratio is the scroll offset over the view width, which scrollToFraction reverses;
            // e.g. 500 px on a 1000 px view gives 0.5.
            keyboardChangesListener.setPositionRatio(l / (float) getWidth());
        }
        updateVisibleKeys(l);
        // e.g. a 150 px offset with 72 px keys makes key 2 the first visible.
        firstVisibleKey = l / keyWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches within 50 ms of a scroll are consumed without pressing any key.
        if (System.currentTimeMillis() - lastScrollTime < 50) return true;

        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        // For pointer down and up actions, bits 8 to 15 of the action hold the index of the
        // pointer that changed.
        int ptrIndex = (event.getAction() & 0xff00) >> 8;
        pointerCount = event.getPointerCount();

        int ptrId = event.getPointerId(ptrIndex);
        if (ptrId < 10) {
            pointerActions[ptrId] = actionMasked;

        }

        // Every pointer position is refreshed, and during a move every pointer is marked as
        // moving.
        for (int pi = 0; pi < pointerCount; ++pi) {
            ptrId = event.getPointerId(pi);
            if (ptrId < 10) {
                touchPoints[ptrId] = new PointF(event.getX(pi) + getScrollX(), event.getY(pi));
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    pointerActions[ptrId] = actionMasked;
                }
            }
        }

        if (visibleKeyViews.size() == 0) {
            updateVisibleKeys(getScrollX());
        }
        // reset touched to release keys that have been untouched
        for (KeyView keyView : visibleKeyViews) {
            keyView.clearTouched();
        }

        // hittest of all pointers
        for (int ptr = 0; ptr < 10; ++ptr) {
            PointF tp;
            // tp is assigned in the first operand, so it is set whichever of the three actions
            // matched.
            if (((tp = touchPoints[ptr]) != null && pointerActions[ptr] == MotionEvent.ACTION_DOWN)
                    || pointerActions[ptr] == MotionEvent.ACTION_MOVE
                    || pointerActions[ptr] == MotionEvent.ACTION_POINTER_DOWN) {

                for (KeyView keyView : visibleKeyViews) {
                    if (keyView.hitTest(tp)) {
                        break;
                    }
                }
            }
        }
        // finish touch
        for (KeyView keyView : visibleKeyViews) {
            keyView.finishTouch();
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        checkSize();
    }

    public void setKeyboardChangesListener(PianoKeyController keyboardChangesListener) {
        this.keyboardChangesListener = keyboardChangesListener;
    }

    public void setPianoSubtitlesOn(boolean pianoSubtitlesOn) {
        this.pianoSubtitlesOn = pianoSubtitlesOn;
        if (whiteKeyViews != null) {
            for (KeyView keyView : whiteKeyViews) {
                keyView.setPianoSubtitlesOn(pianoSubtitlesOn);
            }
        }
    }

    public void setPlayerMode(int mode) {
        applyPlayerMode(mode);
    }

    private void setSize(int width, int height) {
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            // The listener is removed once a real size arrives. prepareLayout adds it back only if
            // the size is still zero.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            prepareLayout();
        }
    }

    public void scrollToNoteNumber(int note) {
        for (KeyView keyView : whiteKeyViews) {
            if (keyView.getKeyNoteData().getMidiNumber() == note) {

                // A key as tall as keyHeight is centred as a white key and any other height as a
                // black key: x − width/2 + keyWidth/2, e.g. 720 − 500 + 36 = 256.
                if (keyView.getHeight() == keyHeight) {
                    scrollTo((int) (keyView.getX() - (getWidth() / 2f) + (keyWidth / 2f)), 0);
                } else {
                    scrollTo((int) (keyView.getX() - (getWidth() / 2f) + (blackKeyWidth / 2f)), 0);
                }
            }
        }
    }

    private void updateVisibleKeys(int l) {


        RectF scrollPaneRect = new RectF(l, 0, l + viewWidth, viewHeight);

        // list of the keys that are visible
        visibleKeyViews.clear();
        // the lowest and highest notes of visible keys
        lowestVisibleNote = Integer.MAX_VALUE;
        highestVisibleNote = 0;
        for (KeyView keyView : whiteKeyViews) {
            RectF tr;
            if (RectF.intersects(scrollPaneRect, tr = keyView.getTouchArea())) {
                visibleKeyViews.add(keyView);
                int noteNumber = keyView.getKeyNoteData().getMidiNumber();
                // An overhang of a tenth of a key width is allowed (integer, e.g. 7 px for 72 px
                // keys), so only keys almost fully in view count towards the note range.
                if (noteNumber < lowestVisibleNote && scrollPaneRect.left - keyWidth / 10 <= tr.left) {
                    lowestVisibleNote = noteNumber;
                }
                if (noteNumber > highestVisibleNote && scrollPaneRect.right + keyWidth / 10 >= tr.right) {
                    highestVisibleNote = noteNumber;
                }
            } else if (!keyView.getKeyNoteData().isGoodLessonsKey()) {
                // Off-screen keys are reset unless they carry the lesson mark.
                keyView.reset();
            }
        }
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibleKeyViews = new ArrayList<>();
        checkSize();
    }

    private void ensureNoteVisible(int noteNumber) {
        if (noteNumber < lowestVisibleNote) {
            // Scrolls by half the note gap plus a third of the visible key count. e.g. lowest 60,
            // note 50 and 15 keys give (50 − 60) / 2 − 5 = −10 keys.
            scrollByKeys((noteNumber - lowestVisibleNote) / 2 - visibleKeyCount / 3, false);
        } else if (noteNumber > highestVisibleNote) {
            scrollByKeys((noteNumber - highestVisibleNote) / 2 + visibleKeyCount / 3, false);
        }
    }

    public void scrollToFraction(float fraction) {
        smoothScrollTo((int) (fraction * getWidth()), 0);
    }

    public void scrollByKeys(int keyCount, boolean smooth) {
        int lastFirstVisibleKey = firstVisibleKey;
        firstVisibleKey += keyCount;
        if (firstVisibleKey < 0) {
            firstVisibleKey = 0;
        } else if (firstVisibleKey > 52 - visibleKeyCount) {
            firstVisibleKey = 52 - visibleKeyCount;
        }
        // No scroll is requested when clamping leaves the position unchanged.
        if (lastFirstVisibleKey != firstVisibleKey) {
            if (smooth) {
                smoothScrollTo(firstVisibleKey * keyWidth, 0);
            } else {
                scrollTo(firstVisibleKey * keyWidth, 0);
            }
        }
    }

    public void checkSize() {

        // When called from a constructor the size is still zero, so this only registers the global
        // layout listener.
        setSize(getWidth(), getHeight());
        if (getWidth() == 0 && getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visibleKeyViews = new ArrayList<>();
        checkSize();
    }

    public void noteOn(MidiNote note) {
        if (visibleKeyViews != null) {
            scrollToNote(note);
            for (KeyView keyView : this.visibleKeyViews) {
                if (keyView.getKeyNoteData().getMidiNumber() == note.getNoteNumber()) {
                    // Only visible keys are played. The release delay is four fifths of what
                    // MidiPlayer.millisToTicks returns for the note duration; e.g. 500 gives 400.
                    keyView.playKey(false, MidiPlayer.millisToTicks((double) note.getDuration()) * 4 / 5);
                }
            }
        }
    }

    public void noteOff(MidiNote note) {
        if (visibleKeyViews != null) {
            scrollToNote(note);
            for (KeyView keyView : this.visibleKeyViews) {
                if (keyView.getKeyNoteData().getMidiNumber() == note.getNoteNumber()) {
                    // The matching visible key gets the lesson mark, and every other visible key
                    // loses it.
                    keyView.setDown(true);
                } else {
                    keyView.setDown(false);
                }
            }
        }

    }


    public void setVisibleKeyCount(int visibleKeyCount) {
        this.visibleKeyCount = visibleKeyCount;
        prepareLayout();
    }

    public void setCenterNote(int noteNumberLow, int noteNumberHigh) {
        // Integer midpoint, e.g. 48 and 72 give 60.
        centerNote = (noteNumberHigh + noteNumberLow) / 2;
        if (hasSize() && whiteKeyViews != null) {
            scrollToNoteNumber(centerNote);
        }
    }

    public void applyPlayerMode(int mode) {
        playerMode = mode;
        if (whiteKeyViews != null) {
            for (KeyView keyView : whiteKeyViews) {
                // setMode resets each key, which clears its state flags and lesson mark.
                keyView.setMode(mode);
            }
        }

    }


}
