package pl.weldevo.pianos.recorder;

import pl.weldevo.pianos.keyboard.KeyNoteData;

/**
 * Supplies the key presses to record, and receives once-per-second ticks and the end of each
 * recording.
 */
public interface RecorderCallback {
    e.a.k<KeyNoteData> getPressedKeys();

    void onTick(final long tick);

    void onRecordingFinished();
}
