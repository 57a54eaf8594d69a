/*
 * Provides the core framework with this app's modules. It wraps the given activity and builds the
 * application, activity and ads-provider modules through ModuleFactory, handing each the same ad
 * configuration. That configuration is built once, on first use.
 */
package pl.weldevo.pianos

import lib.base.core.config.AdConfig
import lib.base.core.main.CoreMainActivity
import lib.base.core.main.CoreModuleProvider
import lib.base.modules.activity.ActivityModule
import lib.base.modules.ads.AdsProvider
import lib.base.modules.application.ApplicationModule
import lib.base.modules.store.Store

class AdsModule(private val coreMainActivity: CoreMainActivity) : CoreModuleProvider(coreMainActivity) {

    override fun mainActivity(): CoreMainActivity {
        return coreMainActivity
    }

    override fun applicationModule(): ApplicationModule {
        val application = mainActivity().application

        return ModuleFactory.createApplicationModule(application, adConfig())
    }

    override fun activityModule(): ActivityModule {
        return ModuleFactory.createActivityModule(mainActivity())
    }

    override fun adConfig(): AdConfig {
        return adConfig
    }

    /**
     * Each call goes to the factory again. Only the ad configuration is cached.
     */
    override fun adsProvider(): AdsProvider {
        return ModuleFactory.createAdsProvider(mainActivity(), adConfig())
    }

    /**
     * The default lazy mode is synchronized, so AdConfigFactory runs at most once per AdsModule,
     * on the first adConfig() call.
     */
    private val adConfig: AdConfig by lazy(AdConfigFactory)

    /**
     * Being a function type, this object can be handed straight to lazy.
     */
    private object AdConfigFactory : () -> AdConfig {
        override fun invoke(): AdConfig {

            // Ad unit ids are placeholders
            return AdConfig(
                bannerAdID = "ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID",
                interstitialAdID  = "ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID",
                rewardAdID = "ca-app-pub-0000000000000000/REWARD_AD_UNIT_ID",
                premiumOffer = Store.GOOGLE_PLAY,
                isDebugMode = false
            )
        }
    }
}
