/*
 * Image button whose top and bottom padding follow its height and are recomputed on every size
 * change.
 */
package pl.weldevo.pianos.piano;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class TopPianoButton extends AppCompatImageButton {
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Multiplying before dividing keeps integer precision; a height of 171 gives 40 px on top
        // and 60 below, and 342 gives 80 and 120.
        setPadding(0, (height * 40) / 171, 0, (height * 60) / 171);
    }

    public TopPianoButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TopPianoButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public TopPianoButton(Context context) {
        super(context);
    }
}
