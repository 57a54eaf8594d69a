// Stand-in for the maker's framework: the module set an app hands to the framework.
package lib.base.core.main

import lib.base.core.config.AdConfig
import lib.base.modules.activity.ActivityModule
import lib.base.modules.ads.AdsProvider
import lib.base.modules.application.ApplicationModule

abstract class CoreModuleProvider(coreMainActivity: CoreMainActivity) {

    abstract fun mainActivity(): CoreMainActivity

    abstract fun applicationModule(): ApplicationModule

    abstract fun activityModule(): ActivityModule

    abstract fun adConfig(): AdConfig

    abstract fun adsProvider(): AdsProvider
}
