/*
 * Plays a MIDI note sequence either as timed playback or as a step-by-step lesson, reporting to a
 * PlayerListener and a GameController. Notes come from one Observable sorted by start time, built
 * by loadMidiFile or setNotes, and each run subscribes to it again. An integer state in a
 * BehaviorSubject drives control: 0 is stopped with the position reset, 1 is running, and 2 is
 * halted with the position kept. Trigger events from bindTrigger move between these states
 * according to the controller's mode. Lessons release the next note only after a correct key
 * release arrives through the subject passed to bindKeyEvents.
 */
package pl.weldevo.pianos.player;

import android.annotation.SuppressLint;

import androidx.core.util.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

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
     * Static, so every instance and the static millisToTicks share the value from whichever file
     * or note list was loaded last.
     */
    private static double tickDuration;
    private final PlayerListener listener;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BehaviorSubject<Integer> stateSubject = BehaviorSubject.createDefault(0);
    private long position = 0;
    private long playStartMillis;
    private Observable<MidiNote> noteStream;
    /**
     * Set only after the lesson zip completes; while true, the next correct key release ends the
     * lesson.
     */
    private boolean waitingForKey = false;
    private PublishSubject<KeyNoteData> keyEventSubject;
    private GameController controller;
    private GameScore song;
    private int minNote, maxNote;


    public MidiPlayer(PlayerListener listener, GameController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    public static Observable<MidiNote> createNoteStream(MidiFile midiFile) {
        return Observable.fromIterable(midiFile.getTracks())
                .flatMapIterable(MidiTrack::getNotes)
                .sorted((midiNote, other) -> Integer.compare(midiNote.getStartTime(), other.getStartTime()));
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
        position = millisToTicks(note.getStartTime());
        listener.onNotePlayed(note);
        controller.onNoteInput(note);
    }

    private void markWaiting() {
        waitingForKey = true;
    }

    private void onPlaybackEnded() {
        // When the note stream ends or takeWhile cuts it off, a halt to state 2 keeps the position
        // for resuming; any other end resets to stopped.
        if (stateSubject.getValue() != 2) {
            stopPlayback();
        }
    }

    @SuppressLint("CheckResult")
    private void startPlayback() {
        if (noteStream != null) {
            // Seeding min high and max low lets the first note set both; with no notes the
            // listener receives Integer.MAX_VALUE and 0.
            maxNote = 0;
            minNote = Integer.MAX_VALUE;
            noteStream.subscribe(this::updateNoteRange
                    , LanguageUtils.errorLogger("MidiPlayer.onStart: ")
                    , () -> listener.onRangeChanged(minNote, maxNote));
        }
    }

    private void togglePlayback() {
        // Clearing first disposes the note, timer and key subscriptions of an earlier run before
        // new ones are added.
        disposables.clear();
        if (controller.getMode() == 1) {
            startLessons();
        } else if (controller.getMode() == 0) {
            startPlaying();
        }
    }

    private void startPlaying() {
        stateSubject.onNext(1);
        // Example with tickDuration 1 and position 0: a note at 500 waits 500 + playStartMillis −
        // now, which is about 500 ms once the 100 ms delay below has passed, so it sounds about
        // 600 ms after start.
        playStartMillis = System.currentTimeMillis() - position + 100;
        if (controller.getMode() == 0)
            startTimer(position, 100);
        // Notes before the resume position are dropped and a note exactly at it passes again;
        // takeWhile checks the state as each note arrives and completes once the state is no
        // longer 1.
        disposables.add(noteStream
                .subscribeOn(Schedulers.computation()).delay(100L, TimeUnit.MILLISECONDS)
                .filter((Predicate<MidiNote>) note -> note.getStartTime() >= ticksToMillis(position))
                .flatMap((Function<MidiNote, ObservableSource<MidiNote>>) note -> Observable.just(note)
                        .delay(remainingDelay(note.getStartTime(), playStartMillis), TimeUnit.MILLISECONDS, Schedulers.computation())
                ).takeWhile((Predicate<MidiNote>) note -> isPlaying())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playNote, LanguageUtils.errorLogger("MidiPlayer.play: "), this::onPlaybackEnded));
    }

    @SuppressLint("CheckResult")
    private void startLessons() {
        song.resetClicks();
        listener.onSongLoaded(song);
        this.waitingForKey = false;
        stateSubject.onNext(1);
        // The first note goes to the listener at once without waiting for a key; the zip below
        // starts from the second note.
        noteStream.firstElement().observeOn(AndroidSchedulers.mainThread()).subscribe(listener::onNoteReleased);
        Observable<KeyNoteData> filteredStream = this.keyEventSubject.filter((Predicate<KeyNoteData>) KeyNoteData::isUpAction);
        // Every key release is scored here; keyEventSubject must already have been set by
        // bindKeyEvents.
        disposables.add(filteredStream.share().subscribe(this::onKeyEvent));
        // Each correct key release is paired with the next unreleased note, which reaches the
        // listener 80 ms later. When the notes run out, the zip completes and markWaiting arms the
        // end of the lesson. For example, a one-note song has nothing left after skip(1), so the
        // zip completes almost at once and the first correct release ends the lesson.
        disposables.add(Observable.zip(
                filteredStream.filter((Predicate<KeyNoteData>) KeyNoteData::isGoodLessonsKey)
                , noteStream.skip(1L),
                (keyEvent, note) -> Pair.create(keyEvent, note))
                .map(t -> t.second)
                .delay(80L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onNoteReleased
                        , LanguageUtils.errorLogger("MidiPlayer.startPlayingLessons: ")
                        , this::markWaiting));
    }

    public void resume() {
        // Re-runs the state handling with the current state, as a trigger event would, but skips
        // the mode 2 restart check.
        onStateChanged(stateSubject.getValue());
    }

    public void pauseController() {
        controller.confirmStopLearning();
    }

    public void stopPlayback() {
        if (stateSubject.getValue() != 0) {
            stateSubject.onNext(0);
            disposables.clear();
            this.position = 0L;
            listener.onPositionChanged(position);
        }
    }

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
        return stateSubject.getValue() == 1;
    }

    public void stop() {
        stopPlayback();
    }

    private void onKeyEvent(KeyNoteData keyNoteData) {
        song.addClick(keyNoteData);
        listener.onSongLoaded(song);
        if (keyNoteData.isGoodLessonsKey() && waitingForKey) {
            song.calculateStars();
            controller.showScoreDialog(song);
            if (stateSubject.getValue() != 2) {
                stopPlayback();
            }
        }
    }

    private void forwardKey(KeyNoteData keyNoteData) {
        controller.findSoundIndex(keyNoteData.getMidiNumber());
    }

    private void onStateChanged(int state) {
        switch (state) {
            // State 0 rescans the note range and then falls through to the start path it shares
            // with state 2.
            case 0:
                startPlayback();
                // falls through
            case 2:
                if (noteStream == null) {
                    controller.finishLesson();
                } else {
                    togglePlayback();
                }
                break;
            // While running, mode 1 asks the controller to confirm stopping the lesson; other
            // modes halt to state 2, and takeWhile then ends the note and timer streams.
            case 1:
                if (controller.getMode() == 1) {
                    controller.confirmStopLearning();
                } else {
                    stateSubject.onNext(2);
                }
                break;
        }
    }

    private void startTimer(long currentTick, long startDelay) {
        // Example: a currentTick of 2300 gives an offset of 400 and epochSeconds of 2, so the
        // listener receives 2, 3, 4… first after 400 ms and then every second.
        long offset = startDelay + (currentTick % 1000);
        long epochSeconds = (currentTick + offset) / 1000;
        disposables.add(Observable.interval(offset, 1000L, TimeUnit.MILLISECONDS)
                .takeWhile((Predicate<Long>) tick -> isPlaying())
                .map(count -> count + epochSeconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onPositionChanged
                        , LanguageUtils.errorLogger("MidiPlayer.startTimer: ")));
    }

    public double ticksToMillis(long ticks) {
        return ticks * tickDuration;
    }

    private int remainingDelay(int noteTicks, long position) {
        // The note time is converted with millisToTicks and added to the wall-clock start, and the
        // current time is subtracted from that.
        long target = millisToTicks(noteTicks) + position;
        return (int) (target - System.currentTimeMillis());
    }

    public Observable<Integer> stateStream() {
        return this.stateSubject;
    }

    public Disposable bindTrigger(Observable<Object> startStream) {
        // Each trigger event, whatever its value, is replaced by the current state and routed
        // through onState.
        return startStream.map(unused -> stateSubject.getValue())
                .subscribe(this::onState);
    }

    private void onState(int state) {
        if (controller.getMode() == 2) {
            controller.restartLesson();
        } else {
            onStateChanged(state);
        }
    }

    public Disposable bindKeyEvents(PublishSubject<KeyNoteData> keyEventStream) {
        this.keyEventSubject = keyEventStream;
        // Only pressed key-down events reach the controller for sound lookup; the lesson streams
        // read key-up events from the stored subject.
        return keyEventStream.filter((Predicate<KeyNoteData>) KeyNoteData::isDownAction)
                .filter((Predicate<KeyNoteData>) KeyNoteData::isPressed).subscribe(this::forwardKey);
    }

    public void setNotes(List<MidiNote> midiNotes) {
        this.song = new GameScore(midiNotes);
        // A tickDuration of 1.0 makes millisToTicks and ticksToMillis return their input
        // unchanged, apart from truncation to long.
        tickDuration = 1.0;
        noteStream = Observable.fromIterable(midiNotes)
                .sorted((midiNote, other) -> Integer.compare(midiNote.getStartTime(), other.getStartTime()));
    }

    public void setSongData(MidiSongData midiSongData) {
        this.song = new GameScore(midiSongData);
    }
}
