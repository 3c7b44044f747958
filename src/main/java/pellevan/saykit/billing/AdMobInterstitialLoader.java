/*
 * Loads and shows an AdMob interstitial by moving onto the host's main dispatcher for each
 * operation, with the real work done in LoadInterstitialBlock and ShowInterstitialBlock. The
 * loaded InterstitialAd is kept in a mutable field, and readiness depends on it together with the
 * request held by the base class.
 */
package pellevan.saykit.billing;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class AdMobInterstitialLoader extends AdLoader3 {
    public final String loaderName;
    public final AdType adType;
    public InterstitialAd interstitialAd;

    public AdMobInterstitialLoader(String str, AdLoaderHost adLoaderHost) {
        super(str, adLoaderHost);
        this.loaderName = "AdMobInterstitialLoader";
        this.adType = AdType.Interstitial;
    }

    @Override
    public final Object show(Activity activity, ShowAdContinuation continuation) {
        // withContext runs the block on the main dispatcher; if it suspends, the
        // COROUTINE_SUSPENDED marker is returned so the caller suspends too, otherwise Unit
        // signals completion.
        Object withContext = BuildersKt.withContext((MainCoroutineDispatcher) ((DispatcherProvider) this.host.getCoroutineContexts()).mainDispatcher.getValue(), new ShowInterstitialBlock(this, activity, null), continuation);
        return withContext == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? withContext : Unit.INSTANCE;
    }

    @Override
    public final Object load(AdRequest adRequest, LoadAdContinuation continuation) {
        Object withContext = BuildersKt.withContext((MainCoroutineDispatcher) ((DispatcherProvider) this.host.getCoroutineContexts()).mainDispatcher.getValue(), new LoadInterstitialBlock(this, adRequest, null), continuation);
        return withContext == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? withContext : Unit.INSTANCE;
    }

    @Override
    public final String getLoaderName() {
        return this.loaderName;
    }

    @Override
    public final AdType getAdType() {
        return this.adType;
    }

    @Override
    public final boolean isReady() {
        // Ready only when both the interstitial and the inherited adRequest are non-null; if
        // either is missing the result is false.
        return (this.interstitialAd == null || this.adRequest == null) ? false : true;
    }
}
