/*
 * Uses the shared text layout with both buttons bound through bindButton. A null cancel label
 * still hides the cancel button, as inflateDialog decides.
 */
package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.pianolessonsbach.R;

/**
 * Cancel and OK buttons; each runs its listener, if any, then closes the dialog.
 */
public class TwoButtonsDialog extends CustomDialog {

    View.OnClickListener onCancel;
    View.OnClickListener onOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, R.layout.dialog_text);
        bindButton(view.findViewById(R.id.dialogCancelButton), onCancel);
        bindButton(view.findViewById(R.id.dialogOkButton), onOk);
        return view;
    }

    /**
     * The listener may be null and receives the clicked button view; the dialog is dismissed after
     * it in every case.
     */
    private void bindButton(View button, View.OnClickListener listener) {
        button.setOnClickListener(v -> {
            playClick();
            if (listener != null)
                listener.onClick(v);
            dismiss();
        });
    }
}
