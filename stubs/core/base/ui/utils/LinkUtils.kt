// Stand-in for the maker's framework: opens a web link.
package core.base.ui.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object LinkUtils {

    @JvmStatic
    fun openLink(activity: Activity?, url: String) {
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
