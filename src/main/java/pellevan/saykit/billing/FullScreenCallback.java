/*
 * Receives the Google Mobile Ads full-screen callbacks for one AdMobInterstitialLoader and turns
 * them into events on the owner's events stream, each stamped with the current duration. Click and
 * show callbacks only emit, while dismiss and failed-to-show also clear the owner's interstitialAd
 * and pendingShow. Every handler first looks up ad info under a tag naming the callback and emits
 * nothing when that lookup returns null.
 */
package pellevan.saykit.billing;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenCallback extends FullScreenContentCallback {
    public final AdMobInterstitialLoader owner;

    public FullScreenCallback(AdMobInterstitialLoader adMobInterstitialLoader) {
        this.owner = adMobInterstitialLoader;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdClicked() {
        // The owner is read through its AdLoader3 type here because this handler only uses the
        // shared getAdInfo, events, services and adSource members.
        AdLoader3 adLoader3 = this.owner;
        AdInfo2 adInfo2 = adLoader3.getAdInfo("onClick");
        if (adInfo2 != null) {
            adLoader3.events.tryEmit(new ClickEvent(adInfo2.details, adLoader3.services.getCurrentDuration().getValue_UwyO8pc()));
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdDismissedFullScreenContent() {
        AdMobInterstitialLoader adMobInterstitialLoader = this.owner;
        // The ad reference is released before the event is emitted, while pendingShow is cleared
        // only after it.
        adMobInterstitialLoader.interstitialAd = null;
        AdInfo2 adInfo2 = adMobInterstitialLoader.getAdInfo("onDismissed");
        if (adInfo2 != null) {
            adMobInterstitialLoader.events.tryEmit(new HiddenEvent(adInfo2, adMobInterstitialLoader.services.getCurrentDuration().getValue_UwyO8pc()));
        }
        // Cleared even when getAdInfo returned null and no event was emitted, so the pending show
        // always ends on dismissal.
        adMobInterstitialLoader.pendingShow = null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        AdMobInterstitialLoader adMobInterstitialLoader = this.owner;
        adMobInterstitialLoader.interstitialAd = null;
        AdInfo2 adInfo2 = adMobInterstitialLoader.getAdInfo("onFailedToShow");
        if (adInfo2 != null) {
            // Wraps the SDK's AdError in AdmobAdError so listeners receive the failure in this
            // library's error type along with the ad info.
            adMobInterstitialLoader.events.tryEmit(new DisplayFailedEvent(new AdmobAdError(adError), adInfo2, adMobInterstitialLoader.services.getCurrentDuration().getValue_UwyO8pc()));
        }
        // As on dismissal, cleared whether or not an event went out.
        adMobInterstitialLoader.pendingShow = null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdShowedFullScreenContent() {
        AdLoader3 adLoader3 = this.owner;
        AdInfo2 adInfo2 = adLoader3.getAdInfo("onShow");
        if (adInfo2 != null) {
            adLoader3.events.tryEmit(new DisplayedEvent(adInfo2, adLoader3.adSource, adLoader3.services.getCurrentDuration().getValue_UwyO8pc()));
        }
    }
}
