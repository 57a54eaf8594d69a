/*
 * The OK button runs the action and closes the dialog. It is created by
 * DialogsFactory.createSingleButtonDialog with no cancel label, so inflateDialog hides the cancel
 * button.
 */
package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.pianolessonsbach.R;

/**
 * Single OK button that runs the action, then closes.
 */
public class InfoDialog extends CustomDialog {

    public interface DialogAction {
        void onConfirm();
    }

    DialogAction action;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, R.layout.dialog_text);
        // Order on OK: click sound, then the action, then dismiss.
        view.findViewById(R.id.dialogOkButton).setOnClickListener(v -> {
            playClick();
            action.onConfirm();
            dismiss();
        });
        return view;
    }
}
