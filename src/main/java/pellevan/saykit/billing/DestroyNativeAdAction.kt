/*
 * Wraps a native ad view so that invoking the action destroys it.
 */
package pellevan.saykit.billing

import com.google.android.gms.ads.nativead.NativeAdView

internal class DestroyNativeAdAction(
    private val view: NativeAdView,
) {

    suspend operator fun invoke() {
        view.destroy()
    }
}
