/*
 * The dialog is created by the first overload of TextDialogFactory.create with no cancel label, so
 * only OK shows. The OK button just dismisses, and all notification happens in onDismiss.
 */
package pl.weldevo.pianos.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.pianolessonsbach.R;

/**
 * Single OK button. The listener hears every dismiss: OK, back, or a newer dialog replacing it.
 */
public class OkDialog extends CustomDialog {

    public interface OkDialogListener {
        void onDismiss();
    }

    OkDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, R.layout.dialog_text);
        view.findViewById(R.id.dialogOkButton).setOnClickListener(v -> {
            playClick();
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A null listener is allowed; the dialog then closes silently.
        if (listener != null)
            listener.onDismiss();
    }
}
