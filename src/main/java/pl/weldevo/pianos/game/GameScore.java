/*
 * Tallies a player's correct and wrong key presses for one song and turns the wrong count into a
 * star rating from 0 to 3. One constructor takes a note list and marks a non-lesson score, leaving
 * songId at 0. The other copies the id and note count from song data and marks a lesson score.
 * stars stays 0 until calculateStars is called, so call it once the clicks are counted.
 */
package pl.weldevo.pianos.game;

import java.util.List;

import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.MidiSongData;

public class GameScore {
    private int songId;
    private int notesLength;
    private int goodClicks;
    private int wrongClicks;
    private int stars;//0-3
    private boolean isLessons;
    public GameScore(List<MidiNote> midiNote) {
        this.notesLength = midiNote.size();
        this.isLessons = false;
    }

    /**
     * A press counts as good only when the key reports isGoodLessonsKey; every other press counts
     * as wrong.
     */
    public void addClick(KeyNoteData keyNoteData) {
        if (keyNoteData.isGoodLessonsKey()) {
            goodClicks++;
        } else {
            wrongClicks++;
        }
    }

    public int getSongId() {
        return songId;
    }

    public int getNotesLength() {
        return notesLength;
    }

    public int getStars() {
        return stars;
    }

    public int getGoodClicks() {
        return goodClicks;
    }

    public int getWrongClicks() {
        return wrongClicks;
    }

    public boolean isLessonsScore() {
        return isLessons;
    }

    /**
     * Clears both counters but leaves stars as last computed.
     */
    public void resetClicks() {
        goodClicks = 0;
        wrongClicks = 0;
    }

    public String toString() {
        return "GameSongScore{" +
                "midiSongDataId=" + songId +
                ", midiSongNotesLength=" + notesLength +
                ", userGoodClicks=" + goodClicks +
                ", userWrongClicks=" + wrongClicks +
                ", starsScore=" + stars +
                ", isLessonsScore=" + isLessons +
                '}';
    }

    public GameScore(MidiSongData midi) {
        songId = midi.getId();
        this.notesLength = midi.getLengthNotes();
        this.isLessons = true;
    }

    /**
     * Good clicks play no part: for example, 1 wrong click gives 2 stars, and 3 or more give 0.
     */
    public void calculateStars() {
        //! Rules for calculating stars:
        //! Left number of stars = max(number of stars) - (number of wrong clicks) that is it can not be less than 0.
        stars = Math.max(0,3-wrongClicks);
    }
}
