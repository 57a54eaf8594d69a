/*
 * Shows the maker's other apps and turns three rows of that layout into links to store pages.
 */
package pl.weldevo.pianos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import core.base.ui.utils.StoreUtils

import pl.weldevo.pianolessonsbach.R

/**
 * The maker's other apps; each row opens that app's store page.
 */
class MoreAppsFragment : Fragment() {

    /**
     * The three row ids must exist in more_apps_fragment, because findViewById returning null
     * would fail when the click listener is set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.more_apps_fragment, container, false)
        bindStorePage(view, R.id.moreAppChopinView, "com.example.pianolessonschopin")
        bindStorePage(view, R.id.moreAppViolinTunerView, "com.example.simpleviolintuner")
        bindStorePage(view, R.id.moreAppPhotoEditorView, "com.example.photoeditor.unicorn")
        return view
    }

    /**
     * The activity is fetched with requireActivity when the row is clicked, not when the listener
     * is bound, so it is the fragment's current host; a click after the fragment is detached
     * throws.
     */
    private fun bindStorePage(view: View, rowId: Int, packageName: String) {
        view.findViewById<View>(rowId).setOnClickListener {
            StoreUtils.openStorePage(requireActivity(), packageName)
        }
    }
}
