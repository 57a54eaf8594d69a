package pl.weldevo.pianos.repository;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * A song the user recorded (class type 2). Its notes are stored with it, times in milliseconds.
 */
public class UserSongData extends RealmObject implements ISongData {
    private int id;
    private String title;
    private RealmList<MidiNote> notes;
    private long lengthSeconds;
    private boolean shared;

    public UserSongData(int id, String title, RealmList<MidiNote> notes, long lengthSeconds) {
        this.id = id;
        this.title = title;
        this.notes = notes;
        this.lengthSeconds = lengthSeconds;
    }

    @Override
    public int getClassType() {
        return 2;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public long getLengthSeconds() {
        return lengthSeconds;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The user's title is the same in every language.
     */
    @Override
    public String getTitle(String language) {
        return title;
    }

    public List<MidiNote> getMidiNotes() {
        return notes;
    }

    @Override
    public List<MidiNote> getMidiNotes(RepositoryModule repositoryModule) {
        return notes;
    }

    /**
     * True once the song has been sent to the songs server.
     */
    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
