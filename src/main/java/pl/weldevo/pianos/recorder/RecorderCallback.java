/*
 * Feeds key presses to a recording and receives its ticks and its finish signal.
 */
package pl.weldevo.pianos.recorder;

import io.reactivex.Observable;

import pl.weldevo.pianos.keyboard.KeyNoteData;

public interface RecorderCallback {
    Observable<KeyNoteData> getPressedKeys();

    void onTick(final long tick);

    void onRecordingFinished();
}
