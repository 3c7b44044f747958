/*
 * Destroys one LevelPlay native ad from inside a suspend call.
 */
package pellevan.saykit.billing

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd

internal class NativeAdDestroyer(
    private val nativeAd: LevelPlayNativeAd,
) {
    suspend fun destroy() {
        nativeAd.destroyAd()
    }
}
