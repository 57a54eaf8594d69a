package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.PianoActivity;

/**
 * Base of the app's dialogs. The factories create them without arguments and set the texts in
 * fields, so a dialog is not restored after the activity restarts.
 */
public abstract class CustomDialog extends DialogFragment {

    private String title;
    private String text;
    private String cancelText;
    private String okText;
    private PianoActivity activity;

    public void attachActivity(PianoActivity activity) {
        this.activity = activity;
    }

    void setTexts(String title, String text, String cancelText, String okText) {
        this.title = title;
        this.text = text;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    // Inflates the layout with the title, text and button labels; the cancel button shows only
    // when it has a label.
    View inflateDialog(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view = inflater.inflate(layoutId, container, false);
        ((TextView) view.findViewById(R.id.dialogTitleTextView)).setText(title);
        ((TextView) view.findViewById(R.id.dialogTextView)).setText(text);
        TextView cancelButton = view.findViewById(R.id.dialogCancelButton);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(cancelText != null ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.dialogOkButton)).setText(okText);
        return view;
    }

    // Click sound of the dialog buttons; a dialog shown without attachActivity stays silent.
    void playClick() {
        if (activity != null)
            activity.playClickSound(14);
    }
}
