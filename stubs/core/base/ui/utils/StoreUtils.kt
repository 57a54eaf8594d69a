// Stand-in for the maker's framework: opens an app's store page.
package core.base.ui.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object StoreUtils {

    @JvmStatic
    fun openStorePage(activity: Activity, packageName: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }
}
