package pl.weldevo.pianos.repository;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.midi.MidiTrack;

public class Utils {

    /**
     * Saves the notes as a new user song, with an id one above the highest stored (1 for the
     * first), and returns the stored song.
     */
    public static UserSongData createNewUserFile(List<MidiNote> notes, Realm realm, String name) {
        UserSongData last = realm.where(UserSongData.class).sort("id", Sort.DESCENDING).findFirst();
        int id = last == null ? 1 : last.getId() + 1;
        UserSongData song = createUserFile(id, notes, name);
        realm.executeTransaction(r -> r.copyToRealm(song));
        return realm.where(UserSongData.class).equalTo("id", id).findFirst();
    }

    /**
     * An unsaved user song with id 0.
     */
    public static UserSongData createTmpUserFile(List<MidiNote> notes, String name) {
        return createUserFile(0, notes, name);
    }

    private static UserSongData createUserFile(int id, List<MidiNote> notes, String name) {
        RealmList<MidiNote> songNotes = new RealmList<>();
        songNotes.addAll(notes);
        return new UserSongData(id, name, songNotes, getLengthSeconds(notes));
    }

    /**
     * Whole seconds to the end of the last note; note times in milliseconds.
     */
    static long getLengthSeconds(List<MidiNote> notes) {
        long end = 0;
        for (MidiNote note : notes) {
            end = Math.max(end, note.getStartTime() + note.getDuration());
        }
        return end / 1000;
    }

    /**
     * All tracks' notes with times turned from ticks into milliseconds (ms = ticks / tickDuration).
     */
    static List<MidiNote> readNotes(MidiFile midiFile) {
        double tickDuration = midiFile.getTickDuration();
        List<MidiNote> notes = new ArrayList<>();
        for (MidiTrack track : midiFile.getTracks()) {
            for (MidiNote note : track.getNotes()) {
                notes.add(new MidiNote((int) (note.getStartTime() / tickDuration), note.getChannel(),
                        note.getNoteNumber(), (int) (note.getDuration() / tickDuration)));
            }
        }
        return notes;
    }
}
