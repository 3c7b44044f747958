package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for LevelPlay's layout of a native ad: once the ad is registered, a tap on its call to
 * action is a click.
 */
public class NativeAdLayout extends FrameLayout {
    private View callToActionView;

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setAdvertiserView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void registerNativeAdViews(LevelPlayNativeAd ad) {
        if (callToActionView != null) callToActionView.setOnClickListener(v -> ad.click());
    }
}
