// Stand-in for the maker's framework: the activity-scoped module (holds nothing here).
package lib.base.modules.activity

import android.app.Activity

class ActivityModule(activity: Activity)
