// Stand-in for the maker's framework: the interstitial ad; with no ad to show it runs the action at once.
package core.base.monetization.ads

class InterstitialAd {

    fun show(action: () -> Unit) {
        action()
    }
}
