package pl.weldevo.pianos.midi;

import io.realm.RealmObject;

/**
 * One note: start and duration are in MIDI ticks for notes read from a file and in ms for
 * recorded or downloaded note lists.
 */
public class MidiNote extends RealmObject {
    private int startTime;
    private int channel;
    private int noteNumber;
    private int duration;

    public MidiNote() {
    }

    public MidiNote(int startTime, int channel, int noteNumber, int duration) {
        this.startTime = startTime;
        this.channel = channel;
        this.noteNumber = noteNumber;
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getChannel() {
        return channel;
    }

    public int getNoteNumber() {
        return noteNumber;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "MidiNote{startTime=" + startTime + ", channel=" + channel
                + ", noteNumber=" + noteNumber + ", duration=" + duration + "}";
    }
}
