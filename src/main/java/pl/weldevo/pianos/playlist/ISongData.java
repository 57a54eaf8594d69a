package pl.weldevo.pianos.playlist;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.RepositoryModule;

/**
 * A playlist song. Class type 0 is a lesson (MidiSongData), 1 a cloud song (CloudSongData) and 2 a
 * user's recording (UserSongData).
 */
public interface ISongData {
    int getClassType();

    int getId();

    long getLengthSeconds();

    /**
     * The title as stored, for any language.
     */
    String getTitle();

    void setTitle(String title);

    /**
     * The title shown for a language code such as "en" or "pl".
     */
    String getTitle(String language);

    List<MidiNote> getMidiNotes(RepositoryModule repositoryModule);

    boolean isValid();

    default String getTimeString() {
        return SongTimeFormatKt.getTimeString(this);
    }

    /**
     * The playlist row text: the title and the time, e.g. "Ode to Joy 00:25".
     */
    default String getFullName(String language) {
        return getTitle(language) + " " + getTimeString();
    }
}
