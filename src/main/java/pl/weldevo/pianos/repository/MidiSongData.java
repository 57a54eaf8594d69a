package pl.weldevo.pianos.repository;

import java.util.List;

import io.realm.RealmObject;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * A lesson song (class type 0) read from a MIDI asset. It keeps an English and a Polish title and the
 * best star score reached.
 */
public class MidiSongData extends RealmObject implements ISongData {
    private int id;
    private String midiFileName;
    private String title;
    private String titlePl;
    private long lengthSeconds;
    private int lengthNotes;
    private int bestStarsScore;

    public MidiSongData(int id, String midiFileName, String title, String titlePl,
                        long lengthSeconds, int lengthNotes) {
        this.id = id;
        this.midiFileName = midiFileName;
        this.title = title;
        this.titlePl = titlePl;
        this.lengthSeconds = lengthSeconds;
        this.lengthNotes = lengthNotes;
    }

    @Override
    public int getClassType() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getMidiFileName() {
        return midiFileName;
    }

    @Override
    public long getLengthSeconds() {
        return lengthSeconds;
    }

    public int getLengthNotes() {
        return lengthNotes;
    }

    public int getBestStarsScore() {
        return bestStarsScore;
    }

    public void setBestStarsScore(int bestStarsScore) {
        this.bestStarsScore = bestStarsScore;
    }

    /**
     * The English title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * "pl" gives the Polish title; any other language the English one.
     */
    @Override
    public String getTitle(String language) {
        return "pl".equals(language) ? titlePl : title;
    }

    /**
     * Parses the MIDI asset; the notes' times are in milliseconds.
     */
    @Override
    public List<MidiNote> getMidiNotes(RepositoryModule repositoryModule) {
        return Utils.readNotes(repositoryModule.getMidiFile(midiFileName));
    }
}
