package pl.weldevo.pianos.midi;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one MTrk chunk, ordered by start tick.
 */
public class MidiTrack {
    private final List<MidiNote> notes = new ArrayList<>();

    public List<MidiNote> getNotes() {
        return notes;
    }
}
