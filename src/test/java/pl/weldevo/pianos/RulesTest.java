/*
 * Plain JUnit with no Robolectric, testing the logic under the screens directly. It checks
 * GameScore star counting, which lesson ids SongEligibility accepts, MidiSongData time strings,
 * and MidiFile parsing of a small hand-built two-track file. The song helper fixes the path,
 * titles and a notes count of 15, varying only id and seconds.
 */
package pl.weldevo.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

import pl.weldevo.pianos.game.GameScore;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.MidiSongData;
import pl.weldevo.pianos.song.SongEligibility;

/** The rules the jobs rest on: stars, eligible lesson ids, time strings, MIDI parsing. */
public class RulesTest {

    private static MidiSongData song(int id, long seconds) {
        return new MidiSongData(id, "lessons/lesson_1.mid", "Song", "Piosenka", seconds, 15);
    }

    private static KeyNoteData key(boolean good) {
        KeyNoteData key = new KeyNoteData();
        key.setGoodLessonsKey(good);
        return key;
    }

    @Test
    public void starsAreThreeLessTheWrongClicksNeverBelowZero() {
        // Id 7 and the helper's 15 notes carry straight through to the score's getters.
        GameScore score = new GameScore(song(7, 8));
        assertTrue(score.isLessonsScore());
        assertEquals(7, score.getSongId());
        assertEquals(15, score.getNotesLength());
        // Ten good clicks and one wrong give 3 - 1 = 2 stars; good clicks never raise or lower the
        // count.
        for (int i = 0; i < 10; i++) score.addClick(key(true));
        score.addClick(key(false));
        score.calculateStars();
        assertEquals(2, score.getStars());
        // Four wrong clicks would give 3 - 4 = -1, which is clamped to 0.
        for (int i = 0; i < 3; i++) score.addClick(key(false));
        score.calculateStars();
        assertEquals(0, score.getStars());

        // Clearing the clicks brings the score back to the full three stars.
        score.resetClicks();
        score.calculateStars();
        assertEquals(3, score.getStars());
        // A score built from a bare note list instead of a song is not a lessons score.
        assertFalse(new GameScore(List.of(new MidiNote(0, 0, 60, 500))).isLessonsScore());
    }

    @Test
    public void onlyLessonIdsOneToTenAndSeventyNineAreEligible() {
        // The boundaries 0, 11, 78 and 80 sit just outside the accepted ids 1 to 10 and 79.
        for (int id : new int[] {1, 10, 79}) assertTrue(SongEligibility.isEligibleSong(song(id, 1)));
        for (int id : new int[] {0, 11, 78, 80}) assertFalse(SongEligibility.isEligibleSong(song(id, 1)));
    }

    @Test
    public void timeStringHasZeroPaddedMinutesWithNoCap() {
        // 125 s = 2 min 5 s, giving 02:05. 3700 s = 61 min 40 s, giving 61:40, so minutes are
        // never folded into hours.
        assertEquals("02:05", song(1, 125).getTimeString());
        assertEquals("61:40", song(1, 3700).getTimeString());
    }

    @Test
    public void midiFileReadsRunningStatusVelocityZeroNoteOffsAndTempo() throws Exception {
        byte[] data = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0, 96,
            // tempo track: 250000 microseconds a quarter note
            'M', 'T', 'r', 'k', 0, 0, 0, 11, 0, (byte) 0xFF, 0x51, 3, 0x03, (byte) 0xD0, (byte) 0x90, 0, (byte) 0xFF, 0x2F, 0,
            // C4 on, then running status: C4 off (velocity 0), E4 on, E4 off with an explicit note-off on channel 2
            'M', 'T', 'r', 'k', 0, 0, 0, 18, 0, (byte) 0x92, 60, 100, 48, 60, 0, 0, 64, 90, 96, (byte) 0x82, 64, 0,
            0, (byte) 0xFF, 0x2F, 0,
        };
        MidiFile file = new MidiFile(new ByteArrayInputStream(data));
        assertEquals(2, file.getTracks().size());
        List<MidiNote> notes = file.getTracks().get(1).getNotes();
        assertEquals(2, notes.size());
        // Both notes come from track 1 on channel 2, with start and duration in ticks. The
        // running-status velocity-0 event ends C4 at tick 48, and the explicit note-off ends E4 96
        // ticks after it starts.
        assertNote(notes.get(0), 0, 2, 60, 48);
        // The tick duration asserted next is 96 / 250 = 0.384, a ratio of ticks to milliseconds.
        assertNote(notes.get(1), 48, 2, 64, 96);
        // 96 ticks in 250 ms
        assertEquals(0.384, file.getTickDuration(), 1e-9);
    }

    /**
     * Checks all four note fields in one call, so a failure reports the first field that differs.
     */
    private static void assertNote(MidiNote note, int start, int channel, int number, int duration) {
        assertEquals(start, note.getStartTime());
        assertEquals(channel, note.getChannel());
        assertEquals(number, note.getNoteNumber());
        assertEquals(duration, note.getDuration());
    }
}
