/*
 * Shows the splash layout, then after 1.5 seconds asks the hosting activity to close it. The delay
 * starts when the view is created, and the pending close is cancelled when the view is destroyed.
 */
package pl.weldevo.pianos

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import pl.weldevo.pianolessonsbach.R

/**
 * The splash: shows the logo, then asks PianoActivity to close it.
 */
class StartFragment : Fragment() {

    /**
     * Bound to the main looper, so closeSplash runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so removeCallbacks can find and cancel the exact one that
     * was posted.
     */
    private val closeAction = Runnable { (activity as PianoActivity).closeSplash(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.start_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view posts the close again, so a recreated view restarts the full 1500 ms wait.
        handler.postDelayed(closeAction, SPLASH_MILLIS)
    }

    override fun onDestroyView() {
        // Cancelling here stops closeSplash from running after the splash's view is gone, for
        // example when it is removed before the delay ends.
        handler.removeCallbacks(closeAction)
        super.onDestroyView()
    }

    companion object {
        private const val SPLASH_MILLIS = 1500L
    }
}
