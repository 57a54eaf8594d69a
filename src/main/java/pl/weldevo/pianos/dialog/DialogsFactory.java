/*
 * Builds an InfoDialog with no cancel label, so its cancel button is hidden, and stores the action
 * that runs on OK.
 */
package pl.weldevo.pianos.dialog;

public class DialogsFactory {

    public static CustomDialog createSingleButtonDialog(String title, String text, String okText,
                                                        InfoDialog.DialogAction action) {
        InfoDialog dialog = new InfoDialog();
        dialog.setTexts(title, text, null, okText);
        dialog.action = action;
        return dialog;
    }
}
