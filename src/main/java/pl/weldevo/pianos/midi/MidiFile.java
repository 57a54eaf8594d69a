package pl.weldevo.pianos.midi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A standard MIDI file (format 0 or 1) read into tracks of notes. Note times are in ticks.
 */
public class MidiFile {
    private static final int DEFAULT_TEMPO = 500000; // microseconds per quarter note, 120 bpm

    private final List<MidiTrack> tracks = new ArrayList<>();
    private final int division; // ticks per quarter note
    private int tempo = -1; // microseconds per quarter note, from the first tempo event

    public MidiFile(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        if (data.readInt() != 0x4D546864) { // "MThd"
            throw new IOException("Not a MIDI file");
        }
        int headerLength = data.readInt();
        data.readUnsignedShort(); // format
        int trackCount = data.readUnsignedShort();
        division = data.readUnsignedShort();
        if ((division & 0x8000) != 0) {
            throw new IOException("SMPTE time division is not supported");
        }
        data.skipBytes(headerLength - 6);
        while (tracks.size() < trackCount) {
            int type = data.readInt();
            byte[] chunk = new byte[data.readInt()];
            data.readFully(chunk);
            if (type == 0x4D54726B) { // "MTrk"; other chunks are skipped
                tracks.add(readTrack(new DataInputStream(new ByteArrayInputStream(chunk))));
            }
        }
        if (tempo < 0) {
            tempo = DEFAULT_TEMPO;
        }
    }

    private MidiTrack readTrack(DataInputStream in) throws IOException {
        MidiTrack track = new MidiTrack();
        Map<Integer, Integer> startTicks = new HashMap<>(); // channel * 128 + note -> note-on tick
        int tick = 0;
        int status = 0;
        while (in.available() > 0) {
            tick += readVariableLength(in);
            // A data byte here means running status: the previous status byte applies.
            int first = in.readUnsignedByte();
            if (first >= 0x80) {
                status = first;
                if (status < 0xF0) {
                    first = in.readUnsignedByte();
                }
            }
            if (status == 0xFF) {
                int metaType = in.readUnsignedByte();
                byte[] meta = new byte[readVariableLength(in)];
                in.readFully(meta);
                if (metaType == 0x51 && tempo < 0) {
                    tempo = (meta[0] & 0xFF) << 16 | (meta[1] & 0xFF) << 8 | (meta[2] & 0xFF);
                } else if (metaType == 0x2F) {
                    break;
                }
                status = 0; // meta events cancel running status
            } else if (status == 0xF0 || status == 0xF7) {
                in.skipBytes(readVariableLength(in));
                status = 0;
            } else {
                int command = status & 0xF0;
                int channel = status & 0x0F;
                int second = command == 0xC0 || command == 0xD0 ? 0 : in.readUnsignedByte();
                int key = channel * 128 + first;
                if (command == 0x90 && second > 0) {
                    Integer start = startTicks.put(key, tick);
                    if (start != null) { // the same note struck again ends the earlier one
                        track.getNotes().add(new MidiNote(start, channel, first, tick - start));
                    }
                } else if (command == 0x80 || command == 0x90) {
                    Integer start = startTicks.remove(key);
                    if (start != null) {
                        track.getNotes().add(new MidiNote(start, channel, first, tick - start));
                    }
                }
            }
        }
        Collections.sort(track.getNotes(),
                (note, other) -> Integer.compare(note.getStartTime(), other.getStartTime()));
        return track;
    }

    private static int readVariableLength(DataInputStream in) throws IOException {
        int value = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    public List<MidiTrack> getTracks() {
        return tracks;
    }

    /**
     * Ticks per millisecond at the file's tempo; MidiPlayer divides tick values by it to get ms.
     */
    public double getTickDuration() {
        return division / (tempo / 1000.0);
    }
}
