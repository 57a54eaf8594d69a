package pl.weldevo.pianos.net;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;

/**
 * A user's song sent to the songs server for sharing (Gson).
 */
public class UserSongDraftBody {
    private final String name;
    private final List<MidiNote> notes;

    public UserSongDraftBody(String name, List<MidiNote> notes) {
        this.name = name;
        this.notes = notes;
    }
}
