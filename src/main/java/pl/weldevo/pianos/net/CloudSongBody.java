package pl.weldevo.pianos.net;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;

/**
 * A song as the songs server sends it (Gson). created is in milliseconds since the epoch; note times
 * are in milliseconds.
 */
public class CloudSongBody {
    private int id;
    private String name;
    private int likes;
    private long created;
    private List<MidiNote> notes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLikes() {
        return likes;
    }

    public String getLikesCountString() {
        return String.valueOf(likes);
    }

    public long getCreated() {
        return created;
    }

    public List<MidiNote> getNotes() {
        return notes;
    }
}
