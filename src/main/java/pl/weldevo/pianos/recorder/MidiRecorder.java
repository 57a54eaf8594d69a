/*
 * Records a melody from live key presses while sending one-second ticks to the callback. The
 * countdown subject holds 1 while recording and 0 otherwise. startRecording stamps each press with
 * the milliseconds since start and collects the notes until the value drops to 0, then passes the
 * list to the GameController. Triggers routed through bindCountdown start or end a recording in
 * mode 2, and otherwise step the controller toward waiting mode.
 */
package pl.weldevo.pianos.recorder;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.language.LanguageUtils;
import pl.weldevo.pianos.midi.MidiNote;

/**
 * Class used for recording. It doesn't start automatically,
 * but waits for other actions to take place.
 */
public class MidiRecorder {

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final RecorderCallback callback;
    private BehaviorSubject<Integer> countdown = BehaviorSubject.createDefault(0);
    /**
     * Set by the first key press of the current recording; if it is still false at the end, the
     * controller is reset.
     */
    private boolean hasPlayed;
    private final GameController controller;


    public MidiRecorder(RecorderCallback callback, GameController controller) {
        this.callback = callback;

        this.controller = controller;
    }

    /**
     * Emits ticks 0, 1, 2 and so on each second, starting at once, on the main thread, and stops
     * at the first tick after the countdown leaves 1.
     */
    private void startCountdown() {
        subscriptions.add(
                Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .takeWhile((Predicate<Long>) x -> isCountingDown())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTick, LanguageUtils.errorLogger("MidiRecorder.startRecording: ")));
    }

    /**
     * Stops the recording
     */
    public void stopRecording() {
        // Disposing first drops the pending note list, so the onNext(0) below cannot deliver it to
        // onNotesRecorded.
        subscriptions.clear();
        countdown.onNext(0);
    }

    /**
     * Initialization of the recording.
     * Duration is calculated as an offset from current time.
     */
    @SuppressWarnings("Convert2MethodRef")
    public void startRecording() {
        long startTime = System.currentTimeMillis();
        subscriptions.clear();
        // share() lets the first-press check and the recorder below use one upstream subscription.
        Observable<KeyNoteData> notes = callback.getPressedKeys().share();


        hasPlayed = false;
        subscriptions.add(
                notes.firstElement()
                        .subscribe(s -> hasPlayed = true));

        // Emits only after a press, since countdown always holds a value; a drop to 0 re-emits the
        // last press, which fails takeWhile and completes the stream, so toList delivers the
        // notes.
        subscriptions.add(
                Observable.combineLatest(notes, countdown, Pair::create)
                        .takeWhile((Predicate<Pair<KeyNoteData, Integer>>) x -> isCountingDown())
                        .map(x ->
                                new MidiNote((int) (System.currentTimeMillis() - startTime), 0, x.first.getMidiNumber(), 1000)
                        )
                        .toList()
                        .subscribe(x -> onNotesRecorded(x),
                                LanguageUtils.errorLogger("MidiRecorder.startRecording: "))
        );

        // startCountdown must follow this, because its first tick fires at once and would end the
        // ticker if the value were still 0.
        countdown.onNext(1);
        startCountdown();
    }

    /**
     * Finishes the recording. If nothing has been played, the controller is reset.
     */
    public void finishRecording() {
        countdown.onNext(0);
        callback.onRecordingFinished();

        if (!hasPlayed) {
            controller.reset();
        }
    }


    /**
     * The caller owns the returned Disposable; clearing subscriptions does not stop it.
     */
    public Disposable bindCountdown(final Observable<Object> arePressed) {
        return arePressed.map(x -> countdown.getValue()).subscribe(this::onCountdownTick);
    }

    /**
     * Sends a new command to the GameController depending on its state.
     */
    private void onCountdownTick(final int value) {
        // In mode 2, value 1 ends the recording and value 0 starts a new one.
        if (controller.getMode() == 2) {
            switch (value) {
                case 1: {
                    countdown.onNext(0);

                    if (!hasPlayed) {
                        controller.reset();
                    }
                    break;
                }
                case 0:
                    startRecording();
                    break;
            }
        } else if (controller.getMode() == 1){
            this.controller.confirmEnterWaitingMode();
        } else {
            controller.enterWaitingMode();
        }
    }

    /**
     * An empty list reaches neither the controller nor the callback.
     */
    private void onNotesRecorded(List<MidiNote> midiNotes) {
        subscriptions.clear();

        if (midiNotes.size() > 0) {
            controller.onRecordingFinished(midiNotes);

            countdown.onNext(0); // Reset it for next recording

            callback.onRecordingFinished();
        }
    }

    public boolean isCountingDown() {
        return (countdown.getValue() == 1);
    }
}
