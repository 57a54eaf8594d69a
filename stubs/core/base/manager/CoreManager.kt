// Stand-in for the maker's framework: the per-activity manager of ads, premium state and start-up settings.
package core.base.manager

import android.app.Activity

import core.base.monetization.ads.AdsSettings
import core.base.monetization.ads.InterstitialAd
import core.base.monetization.ads.RewardedAd
import core.base.startup.StartupSettings

import kotlinx.coroutines.flow.MutableStateFlow

import lib.base.core.main.CoreModuleProvider

import timber.log.Timber

class CoreManager(moduleProvider: CoreModuleProvider) {

    private val adsProvider = moduleProvider.adsProvider()

    val interstitialAd: InterstitialAd = adsProvider.interstitialAd

    val rewardedAd: RewardedAd = adsProvider.rewardedAd

    val adsSettings = AdsSettings()

    // true once the no-ads purchase is owned; nothing here sets it
    val premiumFlow = MutableStateFlow(false)

    val startupSettings = StartupSettings()

    init {
        // The framework builds every module the provider hands it; the stand-ins hold nothing.
        moduleProvider.applicationModule()
        moduleProvider.activityModule()
    }

    // Billing stand-in: the purchase never completes, so premium stays false.
    fun buyNoAds(activity: Activity) {
        Timber.d("buyNoAds: no billing in the stand-in, still unpaid")
    }
}
