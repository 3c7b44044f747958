package pellevan.saykit.billing;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import kotlinx.coroutines.channels.ProducerScope;

/**
 * Turns MaxAdView callbacks into sends on the producer channel. Displayed, hidden, collapsed and
 * expanded callbacks send nothing. trySend never suspends, so an event the channel refuses is
 * dropped.
 */
public final class MaxAdViewChannelListener implements MaxAdViewAdListener {
    public final MaxAdViewHolder source;
    public final ProducerScope scope;

    public MaxAdViewChannelListener(MaxAdViewHolder source, ProducerScope scope) {
        this.source = source;
        this.scope = scope;
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        MaxAdWrapper adWrapper = new MaxAdWrapper(ad, null, this.source.adUnitId);
        this.scope.trySend_JP2dKIU(new DisplayFailedEvent(new MaxAdError(error), adWrapper));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        MaxAdWrapper adWrapper = new MaxAdWrapper(ad, null, this.source.adUnitId);
        this.scope.trySend_JP2dKIU(new ClickEvent2(adWrapper));
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        MaxAdWrapper adWrapper = new MaxAdWrapper(ad, null, this.source.adUnitId);
        ((AdTracker) this.source.host.getTracker()).track(adWrapper);
        this.scope.trySend_JP2dKIU(new MaxLoadedEvent(adWrapper));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // A load failure carries only the error, with no ad wrapper.
        this.scope.trySend_JP2dKIU(new MaxLoadFailedEvent(new MaxAdError(error)));
    }
}
