/*
 * Each overload creates one CustomDialog subclass, sets its texts with setTexts and stores the
 * callbacks in that subclass's package-private fields. The caller still has to show the dialog,
 * and calls attachActivity if it wants click sounds.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;

/**
 * The overloads differ by their listener types: a lambda can only be a View.OnClickListener or a
 * TextInputListener, since NameValidator has two methods.
 */
public class TextDialogFactory {

    /**
     * A null cancel label hides the cancel button, leaving OK alone.
     */
    public static CustomDialog create(String title, String text, String okText,
                                      OkDialog.OkDialogListener listener) {
        OkDialog dialog = new OkDialog();
        dialog.setTexts(title, text, null, okText);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * If cancelText is null, the cancel button is hidden even when onCancel is set.
     */
    public static CustomDialog create(String title, String text, String cancelText, String okText,
                                      View.OnClickListener onCancel, View.OnClickListener onOk) {
        TwoButtonsDialog dialog = new TwoButtonsDialog();
        dialog.setTexts(title, text, cancelText, okText);
        dialog.onCancel = onCancel;
        dialog.onOk = onOk;
        return dialog;
    }

    /**
     * The first stars children of the star row are filled: stars=2 over three stars fills two; 0
     * or less fills none.
     */
    public static CustomDialog create(String title, String text, int stars, String okText,
                                      WinStarsDialog.StarsListener listener) {
        WinStarsDialog dialog = new WinStarsDialog();
        dialog.setTexts(title, text, null, okText);
        dialog.stars = stars;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * The validator must be non-null, because the OK click calls it before the listener.
     */
    public static CustomDialog create(String title, String text, String cancelText, String okText,
                                      EditTextDialog.TextInputListener listener,
                                      EditTextDialog.NameValidator validator) {
        EditTextDialog dialog = new EditTextDialog();
        dialog.setTexts(title, text, cancelText, okText);
        dialog.listener = listener;
        dialog.validator = validator;
        return dialog;
    }
}
