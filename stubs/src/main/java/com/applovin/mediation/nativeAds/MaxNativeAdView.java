package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for MAX's native ad view: the binder's layout, whose title, body and call to action the
 * loader fills with the ad.
 */
public final class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    public TextView getTitleTextView() {
        return findViewById(binder.titleId);
    }

    public TextView getBodyTextView() {
        return findViewById(binder.bodyId);
    }

    public TextView getCallToActionButton() {
        return findViewById(binder.callToActionId);
    }
}
