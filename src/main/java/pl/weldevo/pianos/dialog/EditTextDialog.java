/*
 * Fills the shared dialog layout through CustomDialog.inflateDialog with dialog_edit_text, and
 * wires the cancel and OK buttons. The listener and validator are set by TextDialogFactory before
 * the dialog is shown. Each button plays the click sound before doing anything else.
 */
package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pl.weldevo.pianolessonsbach.R;

/**
 * Asks for a name. OK hands a valid name to the listener and closes; an invalid one shows the
 * validator's error and the dialog stays open. Cancel just closes.
 */
public class EditTextDialog extends CustomDialog {

    /**
     * isValid decides whether OK closes the dialog; validationError is called only after isValid
     * returns false, and its text is what the user sees.
     */
    public interface NameValidator {
        boolean isValid(String result);

        String validationError(String result);
    }

    public interface TextInputListener {
        void onTextEntered(String text);
    }

    TextInputListener listener;
    NameValidator validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, R.layout.dialog_edit_text);
        EditText editText = view.findViewById(R.id.dialogEditText);
        TextView errorView = view.findViewById(R.id.dialogErrorTextView);
        view.findViewById(R.id.dialogCancelButton).setOnClickListener(v -> {
            playClick();
            dismiss();
        });
        view.findViewById(R.id.dialogOkButton).setOnClickListener(v -> {
            playClick();
            // The text is read at click time as typed, without trimming, so " Song " reaches the
            // validator and listener with its spaces.
            String name = editText.getText().toString();
            if (validator.isValid(name)) {
                listener.onTextEntered(name);
                dismiss();
            } else {
                // The error view stays visible with the latest message until a valid name closes
                // the dialog.
                errorView.setText(validator.validationError(name));
                errorView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }
}
