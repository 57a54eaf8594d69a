// Stand-in for the maker's framework: the dialog shown when the app has started.
package core.base.ui.dialog

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import pl.weldevo.pianolessonsbach.R

class StartDialog private constructor(private val activity: Activity) {

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.start_dialog_welcome_text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    class Builder(private val activity: Activity) {

        fun build(): StartDialog = StartDialog(activity)
    }
}
