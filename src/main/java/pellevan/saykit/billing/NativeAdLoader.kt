/*
 * Wraps a LevelPlay native ad and starts its load when asked.
 */
package pellevan.saykit.billing

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd

internal class NativeAdLoader(private val nativeAd: LevelPlayNativeAd) {

    fun load() {
        nativeAd.loadAd()
    }

}
