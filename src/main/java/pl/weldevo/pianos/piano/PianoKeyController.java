/*
 * Drives a draggable window image over a strip split into 52 equal segments. layoutKey sizes and
 * places the image from the strip's measured width, and the touch listener turns drags into a
 * scroll fraction for the keyboard. setPositionRatio reverses that fraction: keyWidth times the
 * fraction gives back the clamped left edge. layoutKey must run after the strip is measured,
 * because it is the only place that sets keyWidth and maxX, which the touch handling reads.
 */
package pl.weldevo.pianos.piano;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.weldevo.pianos.keyboard.KeyboardView;

public class PianoKeyController {
    private final View keyView;
    private final ImageView keyImage;
    private float keyWidth, maxX;
    private float touchX, startX, clampedX, touchOffset;


    public PianoKeyController(View whiteKey, ImageView whiteImage) {
        this.keyView = whiteKey;
        this.keyImage = whiteImage;
    }

    public void setPositionRatio(float scrollFactor) {
        float posX = keyWidth * scrollFactor;
        keyImage.setX(posX);
    }

    public void layoutKey(int whiteIndex, int totalKeyCount, float scale) {
        int totalWidth = keyView.getMeasuredWidth();
        float segmentWidth = (float) totalWidth / 52f;
        // Integer arithmetic: for a strip 1040 px wide and totalKeyCount 10 this gives 200, so
        // maxX is 840 and the image is 200 + 20·scale + 2 px wide.
        keyWidth = totalKeyCount * totalWidth / 52;
        ViewGroup.LayoutParams params = keyImage.getLayoutParams();
        params.width = (int) (keyWidth + scale * totalWidth / 52f) + 2;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        keyImage.setLayoutParams(params);

        keyImage.setX(whiteIndex * segmentWidth);
        maxX = totalWidth - keyWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindTouch(KeyboardView keyboard) {
        keyView.setOnTouchListener((view, event) -> {
            boolean actionDown = event.getAction() == MotionEvent.ACTION_DOWN;
            if (actionDown || event.getAction() == MotionEvent.ACTION_MOVE) {
                touchX = event.getX();
                startX = keyImage.getX();
                if (actionDown) {
                    // On touch-down the window centres under the finger unless the finger is
                    // already inside it, in which case the grab point is kept; move events reuse
                    // that offset.
                    touchOffset = keyWidth / 2f;
                    if (startX <= touchX && touchX <= (startX + keyWidth)) {
                        touchOffset = touchX - startX;
                    }
                }
                clampedX = touchX - touchOffset;
                if (clampedX <= 0) {
                    clampedX = 0;
                } else if (clampedX > maxX) {
                    clampedX = maxX;
                }
                // Example: keyWidth 200, image at 300, touch-down at 350 gives offset 50; moving
                // to 900 gives 850, clamped to 840, so the fraction is 4.2.
                float fraction = clampedX / keyWidth;
                keyboard.scrollToFraction(fraction);
            }
            return true;
        });
    }
}
