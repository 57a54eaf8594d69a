package pl.weldevo.pianos.player;

import android.annotation.SuppressLint;

import e.a.a0.b_2;
import e.a.k;
import e.a.n;
import e.a.u.a;
import e.a.v.f_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.game.GameScore;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.language.LanguageUtils;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.midi.MidiTrack;
import pl.weldevo.pianos.repository.MidiSongData;

public class MidiPlayer {
    /**
     * This is static, so every player shares the last loaded value.
     */
    private static double tickDuration;
    private final PlayerListener listener;
    private final a disposables = new a();
    /**
     * State 0 is idle and 1 is playing. State 2 is set when play is interrupted outside mode 1,
     * and position is kept.
     */
    private e.a.a0.a<Integer> stateSubject = e.a.a0.a.f(0);
    private long position = 0;
    private long playStartMillis;
    private k<MidiNote> noteStream;
    private boolean waitingForKey = false;
    private b_2<KeyNoteData> keyEventSubject;
    private GameController controller;
    private GameScore song;
    private int minNote, maxNote;


    public MidiPlayer(PlayerListener midiPlayerContract, GameController songActivityContract) {
        this.listener = midiPlayerContract;
        this.controller = songActivityContract;
    }

    /**
     * Flattens every track's notes into one stream ordered by start time.
     */
    public static k<MidiNote> createNoteStream(MidiFile midiFile) {
        return k.a(midiFile.getTracks())
                .b(MidiTrack::getNotes)
                .a((midiNote, other) -> Integer.compare(midiNote.getStartTime(), other.getStartTime()));
    }

    private void setSongNotes(MidiFile midiFile) {
        noteStream = createNoteStream(midiFile);
    }


    private void updateNoteRange(MidiNote note) {
        int noteNumber = note.getNoteNumber();
        if (noteNumber < minNote) {
            minNote = noteNumber;
        }
        if (noteNumber > maxNote) {
            maxNote = noteNumber;
        }
    }

    private void playNote(MidiNote note) {
        // ticksToMillis in startPlaying reverses this, so a resume skips the notes already played.
        position = millisToTicks(note.getStartTime());
        listener.onNotePlayed(note);
        controller.onNoteInput(note);
    }

    private void markWaiting() {
        waitingForKey = true;
    }

    private void onPlaybackEnded() {
        if (stateSubject.j() != 2) {
            stopPlayback();
        }
    }

    @SuppressLint("CheckResult")
    private void startPlayback() {
        if (noteStream != null) {
            // Reset before each scan. An empty stream reports MAX_VALUE as the minimum and 0 as
            // the maximum.
            maxNote = 0;
            minNote = Integer.MAX_VALUE;
            noteStream.a(this::updateNoteRange
                    , LanguageUtils.errorLogger("MidiPlayer.onStart: ")
                    , () -> listener.onRangeChanged(minNote, maxNote));
        }
    }

    private void togglePlayback() {
        // Clears earlier subscriptions so a restart never runs two playbacks at once.
        disposables.a();
        if (controller.getMode() == 1) {
            startLessons();
        } else if (controller.getMode() == 0) {
            startPlaying();
        }
    }

    private void startPlaying() {
        stateSubject.b(1);
        // The start is shifted back by the saved position and forward by the 100 ms delay used
        // below.
        playStartMillis = System.currentTimeMillis() - position + 100;
        if (controller.getMode() == 0)
            startTimer(position, 100);
        disposables.c(noteStream
                .b(e.a.z.a.c()).b(100L, TimeUnit.MILLISECONDS)
                .a((f_2<MidiNote>) note -> note.getStartTime() >= ticksToMillis(position))
                .a((e.a.v.e_2<MidiNote, n<MidiNote>>) note -> k.c(note)
                        .b(remainingDelay(note.getStartTime(), playStartMillis), TimeUnit.MILLISECONDS, e.a.z.a.c())
                ).b((f_2<MidiNote>) note -> isPlaying())
                .a(e.a.t.c.a.a())
                .a(this::playNote, LanguageUtils.errorLogger("MidiPlayer.play: "), this::onPlaybackEnded));
    }

    @SuppressLint("CheckResult")
    private void startLessons() {
        // Clicks are cleared and the listener is sent the fresh score before key input is wired.
        song.resetClicks();
        listener.onSongLoaded(song);
        this.waitingForKey = false;
        stateSubject.b(1);
        noteStream.c().a(e.a.t.c.a.a()).a(listener::onNoteReleased);
        k<KeyNoteData> filteredStream = this.keyEventSubject.a((f_2<KeyNoteData>) KeyNoteData::isUpAction);
        disposables.c(filteredStream.b().b(this::onKeyEvent));
        // Correct key releases are paired in order with notes. When the note side completes,
        // markWaiting runs, and the next correct key in onKeyEvent ends the lesson.
        disposables.c(k.b(
                filteredStream.a((f_2<KeyNoteData>) KeyNoteData::isGoodLessonsKey)
                , noteStream.b(1L),
                (keyEvent, note) -> c.h.j.d_2.a(keyEvent, note))
                .d(t -> t.b)
                .b(80L, TimeUnit.MILLISECONDS)
                .a(e.a.t.c.a.a())
                .a(listener::onNoteReleased
                        , LanguageUtils.errorLogger("MidiPlayer.startPlayingLessons: ")
                        , this::markWaiting));
    }

    public void resume() {
        onStateChanged(stateSubject.j());
    }

    public void pauseController() {
        controller.confirmStopLearning();
    }

    public void stopPlayback() {
        // The guard keeps a repeated stop from notifying the listener again.
        if (stateSubject.j() != 0) {
            stateSubject.b(0);
            disposables.a();
            this.position = 0L;
            listener.onPositionChanged(position);
        }
    }

    /**
     * ticks = millis / tickDuration, truncated. 1000 / 2.0 gives 500.
     */
    public static long millisToTicks(double millis) {
        return (long) (millis / tickDuration);
    }

    public void loadMidiFile(MidiFile midiFile) {
        tickDuration = midiFile.getTickDuration();
        setSongNotes(midiFile);
        startPlayback();
    }

    public void play() {
        if (noteStream == null) {
            controller.finishLesson();
        } else {
            startLessons();
        }
    }

    public boolean isPlaying() {
        return stateSubject.j() == 1;
    }

    public void stop() {
        stopPlayback();
    }

    private void onKeyEvent(KeyNoteData keyNoteData) {
        song.addKeyEvent(keyNoteData);
        listener.onSongLoaded(song);
        if (keyNoteData.isGoodLessonsKey() && waitingForKey) {
            song.calculateStars();
            controller.showScoreDialog(song);
            if (stateSubject.j() != 2) {
                stopPlayback();
            }
        }
    }

    private void forwardKey(KeyNoteData keyNoteData) {
        controller.findSoundIndex(keyNoteData.getMidiNumber());
    }

    private void onStateChanged(int state) {
        switch (state) {
            case 0:
                // Falls through on purpose: the range is recomputed, then playback starts as for
                // state 2.
                startPlayback();
                // falls through
            case 2:
                if (noteStream == null) {
                    controller.finishLesson();
                } else {
                    togglePlayback();
                }
                break;
            case 1:
                // In mode 1, stopping goes through the controller's confirmation instead of
                // changing state.
                if (controller.getMode() == 1) {
                    controller.confirmStopLearning();
                } else {
                    stateSubject.b(2);
                }
                break;
        }
    }

    private void startTimer(long currentTick, long startDelay) {
        // The first tick lands on the next whole second. currentTick 2350 gives offset 450 and
        // epochSeconds 2, then 2, 3, 4 each second.
        long offset = startDelay + (currentTick % 1000);
        long epochSeconds = (currentTick + offset) / 1000;
        disposables.c(k.a(offset, 1000L, TimeUnit.MILLISECONDS)
                .b((f_2<Long>) tick -> isPlaying())
                .d(count -> count + epochSeconds)
                .a(e.a.t.c.a.a())
                .a(listener::onPositionChanged
                        , LanguageUtils.errorLogger("MidiPlayer.startTimer: ")));
    }

    public double ticksToMillis(long ticks) {
        return ticks * tickDuration;
    }

    private int remainingDelay(int noteTicks, long position) {
        // The result is the ms left until the note is due, cast to int.
        long target = millisToTicks(noteTicks) + position;
        return (int) (target - System.currentTimeMillis());
    }

    public k<Integer> stateStream() {
        return this.stateSubject;
    }

    public e.a.u.b_2 bindTrigger(k<Object> startStream) {
        // Each trigger acts on the state current at that moment. Mode 2 restarts the lesson
        // instead.
        return startStream.d(unused -> stateSubject.j())
                .b(this::onState);
    }

    private void onState(int state) {
        if (controller.getMode() == 2) {
            controller.restartLesson();
        } else {
            onStateChanged(state);
        }
    }

    public e.a.u.b_2 bindKeyEvents(b_2<KeyNoteData> keyEventStream) {
        // Kept for startLessons. Only pressed key-down events go on to the sound lookup.
        this.keyEventSubject = keyEventStream;
        return keyEventStream.a((f_2<KeyNoteData>) KeyNoteData::isDownAction)
                .a((f_2<KeyNoteData>) KeyNoteData::isPressed).b(this::forwardKey);
    }

    public void setNotes(List<MidiNote> midiNotes) {
        this.song = new GameScore(midiNotes);
        // A tickDuration of 1.0 makes ticks and ms equal for plain note lists.
        tickDuration = 1.0;
        noteStream = k.a(midiNotes)
                .a((midiNote, other) -> Integer.compare(midiNote.getStartTime(), other.getStartTime()));
    }

    public void setSongData(MidiSongData midiSongData) {
        this.song = new GameScore(midiSongData);
    }
}
