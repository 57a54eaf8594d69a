// Stand-in for the maker's framework: the rate-us helper; it opens the app's store page.
package core.base.ui.rating

import android.app.Activity

import core.base.ui.utils.StoreUtils

class RatingHelper(private val activity: Activity) {

    fun showRatingDialog() {
        StoreUtils.openStorePage(activity, activity.packageName)
    }
}
