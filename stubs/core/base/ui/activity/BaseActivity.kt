// Stand-in for the maker's framework: the base activity that owns the CoreManager and shows ads by premium state.
package core.base.ui.activity

import android.os.Bundle

import androidx.lifecycle.asLiveData

import core.base.extensions.observeValue
import core.base.manager.CoreManager
import core.base.monetization.ads.AdsSettings
import core.base.monetization.config.AppConfig
import core.base.ui.rating.RatingHelper

import lib.base.core.main.CoreMainActivity

abstract class BaseActivity : CoreMainActivity() {

    lateinit var coreManager: CoreManager
        private set

    abstract fun getAdsSettings(): AdsSettings

    abstract fun getAppConfig(): AppConfig

    open fun showAdsBanner() {}

    open fun showMoreAppsAd() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coreManager = CoreManager(getAppConfig().coreModuleProvider())
    }

    // Runs after the subclass's onCreate, so its views are ready.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        coreManager.premiumFlow.asLiveData().observeValue(this) { premium ->
            if (premium) showMoreAppsAd() else showAdsBanner()
        }
    }

    fun canCommitFragments(): Boolean = !supportFragmentManager.isStateSaved && !isFinishing

    fun getRatingHelper(): RatingHelper = RatingHelper(this)
}
