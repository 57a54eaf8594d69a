/*
 * Reuses the shared text layout and makes its star row visible, and the dialog closes only through
 * OK or a framework dismiss. The stars and listener fields are set by TextDialogFactory before the
 * dialog is shown.
 */
package pl.weldevo.pianos.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pl.weldevo.pianolessonsbach.R;

/**
 * Lesson score: three stars, the first `stars` of them filled, and an OK button. The listener
 * hears every dismiss.
 */
public class WinStarsDialog extends CustomDialog {

    public interface StarsListener {
        void onDismiss();
    }

    int stars;
    StarsListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, R.layout.dialog_text);
        LinearLayout starsLayout = view.findViewById(R.id.starsLayout);
        starsLayout.setVisibility(View.VISIBLE);
        // Every child of starsLayout must be an ImageView. Child i is filled when i < stars: with
        // stars=1, child 0 gets loadtracks_star_2 and children 1 and 2 get loadtracks_star_1.
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            ((ImageView) starsLayout.getChildAt(i)).setImageResource(
                    i < stars ? R.drawable.loadtracks_star_2 : R.drawable.loadtracks_star_1);
        }
        view.findViewById(R.id.dialogOkButton).setOnClickListener(v -> {
            playClick();
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismiss();
    }
}
