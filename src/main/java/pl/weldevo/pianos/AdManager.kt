package pl.weldevo.pianos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import lib.base.modules.ads.AdsProvider

import pl.weldevo.pianolessonsbach.R

/**
 * The native ads shown in playlist rows, one list for the whole app.
 */
class AdManager {

    private val nativeAds = ArrayList<Any>()

    fun loadNativeAds() {
        nativeAds.clear()
        nativeAds.addAll(AdsProvider.nativeAds())
    }

    fun getNativeAds(): ArrayList<Any> = nativeAds

    fun isLoaded(): Boolean = nativeAds.isNotEmpty()

    // No native ad view exists, so every ad is shown as the ad row layout.
    fun createAdView(inflater: LayoutInflater, parent: ViewGroup?, ad: Any?): View =
        inflater.inflate(R.layout.playlist_ad_element, parent, false)
}
