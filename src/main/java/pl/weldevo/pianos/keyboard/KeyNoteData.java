/*
 * Holds one piano key as Gson reads it from keyboard.json. The id, note name, MIDI number and
 * white flag come from the file. The pressed, up-action and lesson flags are runtime state that
 * KeyView sets before it emits the object.
 */
package pl.weldevo.pianos.keyboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyNoteData {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("note")
    private String noteName;

    @Expose
    @SerializedName("midi")
    private int midiNumber;

    /**
     * A value of 1 marks a white key. isWhiteKey treats any other value as black.
     */
    @Expose
    @SerializedName("is_white")
    private int whiteFlag;

    private boolean pressed;

    private boolean goodLessonsKey;
    /**
     * Starts false, so a fresh key reports a down action until setUpAction(true) is called.
     * isDownAction is simply its negation.
     */
    private boolean upAction = false;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setUpAction(boolean up) {
        upAction = up;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isGoodLessonsKey() {
        return goodLessonsKey;
    }

    public boolean isUpAction() {
        return upAction;
    }

    public boolean isWhiteKey() {
        return whiteFlag == 1;
    }

    @Override
    public String toString() {
        return "KeyNoteData{" +
                "id=" + id +
                ", note='" + noteName + '\'' +
                ", midi=" + midiNumber +
                ", isWhite=" + whiteFlag +
                ", upAction=" + upAction +
                ", isGoodLessonsKey=" + goodLessonsKey +
                '}';
    }

    public int getMidiNumber() {
        return midiNumber;
    }

    public boolean isDownAction() {
        return !isUpAction();
    }

    public void setGoodLessonsKey(boolean val) {
        goodLessonsKey = val;
    }


}
