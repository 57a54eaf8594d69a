/*
 * Java front for a native audio engine. loadSounds passes the app's AssetManager to native code,
 * startStream and closeStream manage the output stream, and notes play by MIDI number.
 */
package pl.weldevo.pianos.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import pl.weldevo.pianos.midi.MidiNote;

@SuppressLint("UseSparseArrays")
public class SoundsManager {
    /**
     * Any exception from the native call becomes -1; otherwise the fixed 1 from playNoteNumber is
     * returned.
     */
    public int playNote(MidiNote note) {
        try {
            return playNoteNumber(note.getNoteNumber());
        } catch (Exception e) {
            return -1;
        }
    }

    public void closeStream() {
        nativeCloseStream();
    }

    public int playNoteNumber(int noteNumber) {
        nativePlayMidiSound(noteNumber);
        return 1;
    }

    public void loadSounds(Context context) {
        nativeCreate(context.getAssets());
    }

    public boolean startStream() {
        return nativeStartStream();
    }

    private native void nativeCloseStream();

    private native void nativeCreate(AssetManager assetManager);

    private native void nativePlayMidiSound(int noteNumber);

    private native boolean nativeStartStream();

}
