package pl.weldevo.pianos.recorder;

import android.util.Pair;

import e.a.u.a;
import e.a.v.f_2;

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

    private final a subscriptions = new a();
    private final RecorderCallback callback;
    /**
     * 1 while a recording is running and 0 otherwise. isCountingDown tests for exactly 1, and
     * onCountdownTick switches on these values.
     */
    private e.a.a0.a<Integer> countdown = e.a.a0.a.f(0);
    private boolean hasPlayed;
    private final GameController controller;


    public MidiRecorder(RecorderCallback MainScreenListener, GameController controller) {
        this.callback = MainScreenListener;

        this.controller = controller;
    }

    private void startCountdown() {
        subscriptions.c(
                e.a.k.a(0L, 1L, TimeUnit.SECONDS)
                .b((f_2<Long>) x -> isCountingDown())
                .a(e.a.t.c.a.a())
                .a(callback::onTick, LanguageUtils.errorLogger("MidiRecorder.startRecording: ")));
    }

    /**
     * Stops the recording
     */
    public void stopRecording() {
        subscriptions.a();
        countdown.b(0);
    }

    /**
     * Initialization of the recording.
     * Duration is calculated as an offset from current time.
     */
    @SuppressWarnings("Convert2MethodRef")
    public void startRecording() {
        // Note start times are measured in milliseconds from this moment.
        long startTime = System.currentTimeMillis();
        subscriptions.a();
        e.a.k<KeyNoteData> notes = callback.getPressedKeys().b();


        // Cleared for each run so finishRecording and onCountdownTick can tell whether any key was
        // pressed in this recording.
        hasPlayed = false;
        subscriptions.c(
                notes.c()
                        .a(s -> hasPlayed = true));

        subscriptions.c(
                e.a.k.a(notes, countdown, Pair::create)
                        .b((f_2<Pair<KeyNoteData, Integer>>) x -> isCountingDown())
                        .d(x ->
                                new MidiNote((int) (System.currentTimeMillis() - startTime), 0, x.first.getMidiNumber(), 1000)
                        )
                        .g()
                        .a(x -> onNotesRecorded(x),
                                LanguageUtils.errorLogger("MidiRecorder.startRecording: "))
        );

        // Set to 1 only after the note pipeline is built. The filter and the tick timer then see
        // recording as active.
        countdown.b(1);
        startCountdown();
    }

    /**
     * Finishes the recording. If nothing has been played, the controller is reset.
     */
    public void finishRecording() {
        // Back to 0, so isCountingDown turns false and both the filtered note stream and the ticks
        // stop passing values.
        countdown.b(0);
        callback.onRecordingFinished();

        if (!hasPlayed) {
            controller.reset();
        }
    }


    public e.a.u.b_2 bindCountdown(final e.a.k<Object> arePressed) {
        return arePressed.d(x -> countdown.j()).b(this::onCountdownTick);
    }

    /**
     * Sends a new command to the GameController depending on its state.
     */
    private void onCountdownTick(final int value) {
        // In mode 2, a value of 1 ends the running recording and 0 starts a new one. Other modes
        // only change the controller's waiting state.
        if (controller.getMode() == 2) {
            switch (value) {
                case 1: {
                    countdown.b(0);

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

    private void onNotesRecorded(List<MidiNote> midiNotes) {
        subscriptions.a();

        // With an empty list, the controller and callback are not notified and countdown keeps its
        // value.
        if (midiNotes.size() > 0) {
            controller.onRecordingFinished(midiNotes);

            countdown.b(0); // Reset it for next recording

            callback.onRecordingFinished();
        }
    }

    public boolean isCountingDown() {
        return (countdown.j() == 1);
    }
}
