// Stand-in for the maker's framework: ad unit ids and the premium offer's store.
package lib.base.core.config

import lib.base.modules.store.Store

data class AdConfig(
    val bannerAdID: String,
    val interstitialAdID: String,
    val rewardAdID: String,
    val premiumOffer: Store,
    val isDebugMode: Boolean
)
