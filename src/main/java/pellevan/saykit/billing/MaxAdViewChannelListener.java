/*
 * Forwards AppLovin MAX ad-view callbacks for one holder onto a shared event flow, wrapping each
 * ad with the holder's ad unit id.
 */
package pellevan.saykit.billing;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import kotlinx.coroutines.flow.MutableSharedFlow;

import pellevan.saykit.internal.AppServices;

/**
 * Turns MaxAdView callbacks into events on the loader's flow. Displayed, hidden, collapsed and
 * expanded callbacks send nothing. tryEmit never suspends, so an event the flow refuses is
 * dropped.
 */
public final class MaxAdViewChannelListener implements MaxAdViewAdListener {
    public final MaxAdViewHolder source;
    public final MutableSharedFlow events;

    public MaxAdViewChannelListener(MaxAdViewHolder source, MutableSharedFlow events) {
        this.source = source;
        this.events = events;
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The wrapper takes its unit id from the holder rather than from the ad, with null for its
        // second argument.
        MaxAdWrapper adWrapper = new MaxAdWrapper(ad, null, this.source.getAdUnitId());
        this.events.tryEmit(new DisplayFailedEvent(new MaxAdError(error), adWrapper));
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
        MaxAdWrapper adWrapper = new MaxAdWrapper(ad, null, this.source.getAdUnitId());
        // The click time comes from the app-wide AppServices clock, because this listener keeps no
        // host of its own.
        this.events.tryEmit(new ClickEvent(adWrapper, AppServices.INSTANCE.getCurrentDuration()));
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        MaxAdWrapper adWrapper = new MaxAdWrapper(ad, null, this.source.getAdUnitId());
        // Loads emit LoadedEvent2, a different event type from the LoadedEvent the LevelPlay
        // loader uses.
        this.events.tryEmit(new LoadedEvent2(adWrapper));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Failures carry only the error and no ad wrapper, since this callback gets no MaxAd. The
        // adUnitId argument goes unused.
        this.events.tryEmit(new LoadFailedEvent(new MaxAdError(error)));
    }
}
