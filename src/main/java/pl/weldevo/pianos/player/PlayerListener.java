/*
 * Receives MidiPlayer's output: notes played or released, the position counter, the note range of
 * a loaded file and score updates.
 */
package pl.weldevo.pianos.player;

import pl.weldevo.pianos.game.GameScore;
import pl.weldevo.pianos.midi.MidiNote;

public interface PlayerListener {
    void onNotePlayed(MidiNote note);

    void onPositionChanged(long position);

    void onRangeChanged(int minNote, int maxNote);

    void onNoteReleased(MidiNote midiNote);

    void onSongLoaded(GameScore gameScore);
}
