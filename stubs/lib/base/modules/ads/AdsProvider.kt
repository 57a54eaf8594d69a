// Stand-in for the maker's framework: the ad source; its ads never load and it has no native ads.
package lib.base.modules.ads

import android.app.Activity

import core.base.monetization.ads.InterstitialAd
import core.base.monetization.ads.RewardedAd

import lib.base.core.config.AdConfig

class AdsProvider(activity: Activity, adConfig: AdConfig) {

    val interstitialAd = InterstitialAd()

    val rewardedAd = RewardedAd()

    companion object {
        // Native ads are not tied to one activity; the stand-in has none to give.
        fun nativeAds(): List<Any> = emptyList()
    }
}
